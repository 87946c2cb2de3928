/*
 * Holds the picture path shared by picture pages. A subclass first calls checkPicturePath, which
 * reads the "pic" extra and closes the page when the path is empty. It then calls loadPicture,
 * which decodes that path into a Bitmap through Glide while a loading view shows. returnPicture
 * hands a chosen path back to the caller as the OK result and closes the page.
 */
package quan.ming.du.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import quan.ming.du.ad.AdActivity

/***
 * 图片页面的公共方法
 */
abstract class BasePsActivity : AdActivity() {
    /**
     * Starts empty, so loadPicture passes an empty path to Glide unless checkPicturePath has run
     * first.
     */
    private var picture: String = ""

    /***
     * 检查图片路径，为空时关闭页面并返回true
     */
    protected fun checkPicturePath(): Boolean {
        // A missing extra keeps the current value, so calling this again after a path was read
        // still passes.
        picture = intent.getStringExtra("pic") ?: picture
        if (picture.isEmpty()) {
            finish()
            return true
        }
        return false
    }

    /***
     * 加载图片
     * @param success 加载成功的方法
     * @param fail 加载失败的方法
     */
    protected fun loadPicture(success: (bmp: Bitmap) -> Unit, fail: () -> Unit) {
        showLoading("")
        Glide.with(mContext)
            .asBitmap()
            .load(picture)
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                    fail()
                }

                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    hideLoading()
                    success(resource)
                }
            })
    }

    /***
     * 返回选择的图片
     */
    protected fun returnPicture(path: String?) {
        val intent = Intent()
        intent.putExtra("pic", path)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
