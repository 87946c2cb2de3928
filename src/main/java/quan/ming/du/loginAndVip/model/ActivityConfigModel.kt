/*
 * Holds a sale or activity configuration in which activeType decides which timing fields apply, as
 * the type comments on the fields mark. Two getters turn these fields into one countdown length,
 * each by its own rule.
 */
package quan.ming.du.loginAndVip.model

    class ActivityConfigModel {
        var id: Long = 0
        var activeId: String = ""
        /**
         * Defaults to -1, which no getter treats as a named type.
         */
        var activeType: Int = -1
        var activeName: String = ""
        var vipKey: String = ""
        var appid: String = ""
        var appName: String = ""
        var state: Int = -1

        //type=1
        var newUserTime: Long = 0f.toLong()

        //type=2
        var saleCycle: Long = 0f.toLong()

        //type=3
        var stTime: String = ""
        var endTime: String = ""
        var activityDeadline: Long = 0f.toLong()
        var oldPrice: String = ""
        var newPrice: String = ""
        var saleBanner: String = ""
        var paperWork: String = ""
        var backgroundUrl: String? = null
        var imageUrl: String? = null

        var createDate: String = ""
        var updateDate: String = ""
        var remark: String = ""

        val isNeedSaveStartTime: Boolean
            //类型 2 和 3 需要保存 startTime，其余不需要
            get() = if (activeType == 2 || activeType == 3) {
                true
            } else {
                false
            }

        val downTimeMills: Long
            get() {
                val countDownMills: Long
                // newUserTime wins whenever it is positive, whatever activeType is. Otherwise
                // saleCycle is taken as minutes, so 30 gives 1,800,000.
                countDownMills = if (newUserTime <= 0) {
                    saleCycle * 60 * 1000
                } else {
                    newUserTime
                }
                return countDownMills
            }

        val downTimeMills1: Long
            get() {
                val countDownMills: Long
                // Chosen by activeType alone: type 3, the default -1 and any other value all use
                // activityDeadline.
                countDownMills = when (activeType) {
                    1 -> newUserTime
                    2 -> saleCycle * 60 * 1000
                    else -> activityDeadline
                }
                return countDownMills
            }
    }
