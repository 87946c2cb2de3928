/*
 * Pairs two int values, icon and bigIcon, with an optional position and size, and builds fixed
 * lists of them. loadBgImages fills both ints with mipmap ids found by name. loadColor puts a
 * parsed color in bigIcon and leaves icon at 0. getColorData returns bare color ints with no
 * ResModel wrapper.
 */
package quan.ming.du.entity

import android.content.Context
import android.graphics.Color

class ResModel(val icon: Int, val bigIcon: Int) {

    var x: Int = 0
    var y: Int = 0
    var width: Int = 0
    var height: Int = 0

    /**
     * Returns this so the call can be chained after construction, e.g. ResModel(a, b).setSize(0,
     * 0, 100, 50) sets x=0, y=0, width=100, height=50.
     */
    fun setSize(x: Int, y: Int, width: Int, height: Int): ResModel {
        this.x = x
        this.y = y
        this.width = width
        this.height = height
        return this
    }


    companion object {
        fun loadBgImages(context: Context): ArrayList<ResModel> {
            val data = arrayListOf<ResModel>()
            val resources = context.resources
            // Indices 0 to 16 give 17 entries, and the names have no zero padding, so i=3 looks up
            // icon_bg_img3 and icon_bg_img_b3.
            for (i in 0 until 17) {
                // getIdentifier returns 0 when no resource has that name, so a missing image gives
                // a 0 id instead of an exception.
                val icon = resources.getIdentifier(String.format("icon_bg_img%d", i), "mipmap", context.packageName)
                val bgIcon = resources.getIdentifier(String.format("icon_bg_img_b%d", i), "mipmap", context.packageName)
                data.add(ResModel(icon,bgIcon))
            }
            return data
        }

        fun getColorData():ArrayList<Int>{
            val list = arrayListOf<Int>()
            // Index 0 is fully transparent, and the 16 parsed #RRGGBB values that follow are
            // opaque.
            list.add(Color.TRANSPARENT)
            list.add(Color.parseColor("#F6C688"))
            list.add(Color.parseColor("#FDF18E"))
            list.add(Color.parseColor("#CEFD8E"))
            list.add(Color.parseColor("#9CEF86"))
            list.add(Color.parseColor("#88D8E9"))
            list.add(Color.parseColor("#3CD6F6"))
            list.add(Color.parseColor("#88D8E9"))
            list.add(Color.parseColor("#9385F7"))
            list.add(Color.parseColor("#C588F8"))
            list.add(Color.parseColor("#6D15B6"))
            list.add(Color.parseColor("#5A7DF6"))
            list.add(Color.parseColor("#B37FEB"))
            list.add(Color.parseColor("#69C0FF"))
            list.add(Color.parseColor("#08979C"))
            list.add(Color.parseColor("#389E0D"))
            list.add(Color.parseColor("#C87B55"))
            return list
        }

        fun loadColor():ArrayList<ResModel>{
            val list = arrayListOf<ResModel>()
            // In this list bigIcon holds an ARGB color int, not a resource id, and icon is always
            // 0.
            list.add(ResModel(0,Color.parseColor("#E3C39C")))//米 杏
            list.add(ResModel(0,Color.parseColor("#ECA9AD")))//粉
            list.add(ResModel(0,Color.parseColor("#D35F65")))//枫红
            list.add(ResModel(0,Color.parseColor("#BDA5A6")))//玫瑰红
            list.add(ResModel(0,Color.parseColor("#A9696C")))//暗红
            list.add(ResModel(0,Color.parseColor("#FC9392")))//樱桃红
            list.add(ResModel(0,Color.parseColor("#73A5A0")))//绿沉
            list.add(ResModel(0,Color.parseColor("#9ACCB1")))//碧绿
            list.add(ResModel(0,Color.parseColor("#73A5A0")))//炯绿
            list.add(ResModel(0,Color.parseColor("#08703B")))//墨绿
            list.add(ResModel(0,Color.parseColor("#798277")))//灰绿
            list.add(ResModel(0,Color.parseColor("#5A7DF6")))
            list.add(ResModel(0,Color.parseColor("#B37FEB")))
            list.add(ResModel(0,Color.parseColor("#69C0FF")))
            list.add(ResModel(0,Color.parseColor("#08979C")))
            list.add(ResModel(0,Color.parseColor("#389E0D")))
            list.add(ResModel(0,Color.parseColor("#C87B55")))
            return list
        }
    }
}
