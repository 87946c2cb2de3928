/*
 * Local sign-in screen. It builds a user from the current time, saves it through UserManager,
 * posts UserEvent to EventBus subscribers, opens the VIP center when asked to, and returns
 * RESULT_OK to a caller that started it for a result.
 */
package quan.ming.du.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.greenrobot.eventbus.EventBus
import quan.ming.du.loginAndVip.model.User
import quan.ming.du.loginAndVip.model.UserEvent
import quan.ming.du.manager.UserManager

/**
 * Sign-in stand-in: the app's sign-in services (account, WeChat, QQ, phone) are not rebuilt here.
 * The 登录 button signs in a local user with login type "1" through UserManager, which keeps it
 * across restarts, posts UserEvent and closes. The view is built in code.
 */
class LoginIndexActivity : AppCompatActivity() {

    companion object {
        /**
         * toVip: open the VIP center once signed in.
         */
        @JvmStatic
        fun start(context: Context, toVip: Boolean) {
            // The flag travels as the "toVip" extra, which login() reads back with false as the
            // default.
            context.startActivity(Intent(context, LoginIndexActivity::class.java).putExtra("toVip", toVip))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.gravity = Gravity.CENTER
        content.setPadding(48, 48, 48, 48)
        content.addView(TextView(this).apply {
            text = "登录服务暂未开通，点击登录将以本机账号登录"
            gravity = Gravity.CENTER
        })
        content.addView(Button(this).apply {
            text = "登录"
            setOnClickListener { login() }
        })
        setContentView(content)
    }

    private fun login() {
        // Example: at millis 12345678 the id is "12345678", the username "user12345678" and the
        // nick name "用户5678".
        val id = System.currentTimeMillis().toString()
        // The vip field keeps its default of false, so a freshly signed-in local user is not VIP.
        UserManager.getInstance().login(User(id, "user$id", "用户" + id.takeLast(4), "1"))
        EventBus.getDefault().post(UserEvent())
        // The VIP center is started from this activity before finish(), so it is on top once this
        // screen closes.
        if (intent.getBooleanExtra("toVip", false)) {
            VipcenActivity.startVipCenter(this)
        }
        setResult(RESULT_OK)
        finish()
    }
}
