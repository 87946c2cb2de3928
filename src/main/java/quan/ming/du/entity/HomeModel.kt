/*
 * Builds a fixed catalogue of grouped entries and keeps it in a companion-level list that is
 * filled once, on the first getData call that finds it empty. The catalogue holds 17 HomeModel
 * groups, each made through the String constructor and each owning its own list of HomeItemModel
 * rows. Every row comes from splitting a "label,english" string at its comma and passing the
 * parts, an "ic_" string, the group title and a 1-based position to HomeItemModel. Because DATA
 * sits in the companion object, all callers share one list, and later calls return whatever it
 * holds after the first. The two type constants let an adapter built on MultiItemEntity tell title
 * rows from list rows.
 */
package quan.ming.du.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * The primary constructor defaults itemType to TYPE_LIST. As a val overriding
 * MultiItemEntity.itemType, it is fixed at construction, and the adapter reads it to choose a view
 * type.
 */
class HomeModel(override val itemType: Int = TYPE_LIST) : MultiItemEntity {
    /**
     * Stays "" for models made with the primary constructor; only the String constructor assigns
     * it.
     */
    var title: String = ""
    /**
     * Each model owns a fresh list, so list.size starts at 0 in every group and the positions
     * passed to HomeItemModel restart at 1 per group.
     */
    var list: ArrayList<HomeItemModel> = ArrayList()

    /**
     * Delegates with TYPE_TITLE before setting title, so a titled model always reports TYPE_TITLE.
     * getData uses only this constructor, so every group it returns is TYPE_TITLE and still
     * carries a filled list.
     */
    constructor(title: String) : this(TYPE_TITLE) {
        this.title = title
    }

    companion object {
        /**
         * The values 1 and 2 are all that separate the two kinds of row, so any new kind needs a
         * value not already used here.
         */
        const val TYPE_TITLE: Int = 1
        const val TYPE_LIST: Int = 2
        /**
         * Lives for as long as the class is loaded and is shared by every caller; getData hands
         * out this same instance rather than a copy.
         */
        private val DATA = ArrayList<HomeModel>()

        // Built once on first call; each entry is "<label>,<english name>".
        fun getData(): ArrayList<HomeModel> {
            // Emptiness is the only guard. A caller that clears the returned list causes a full
            // rebuild on the next call, while one that adds to it keeps its additions and gets no
            // rebuild. Groups are appended in the order written below, so 日常文案 sits at index 0 and
            // 其他文案 at index 16.
            if (DATA.isEmpty()) {
                // Inside apply, list refers to the new group's own list. On the first pass
                // list.size is 0, so 日常 gets 1; 周末, the seventeenth string, gets 17.
                DATA.add(HomeModel("日常文案").apply {
                    // split(",") on "早安,Good morning" gives [早安, Good morning]. item[1] is passed
                    // before item[0], so the English part is the fourth argument and the label the
                    // fifth. Each string here has exactly one comma. One without a comma would
                    // make item[1] throw IndexOutOfBoundsException, and an extra comma would cut
                    // off the text after it.
                    arrayOf(
                        "日常,Daily", "深夜,Late at night", "早安,Good morning", "晚安,Good night", "早餐,Breakfast",
                        "晚餐,Dinner", "聚会,Party", "美食,Food", "喝酒,Drinking", "茶饮,Tea", "宠物,Pet",
                        "自拍,Selfie", "散步,Take a walk", "逛街,Shopping", "失眠,Insomnia", "熬夜,Stay up late",
                        "周末,Over the weekend"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_daily", list.size + 1, "日常文案", item[1], item[0]))
                        }
                    }
                })
                // Follows the same pattern as the group above. The group title is repeated as
                // HomeItemModel's third argument, and nothing ties that copy to the HomeModel
                // title, so the two must be kept equal by hand.
                DATA.add(HomeModel("情感文案").apply {
                    // This group has thirty-nine strings, so its positions run from 1 to 39, with
                    // 回忆 at 39.
                    arrayOf(
                        "开心,Happy", "扎心,The heart", "心累,Heart tired", "心酸,Sad", "走心,Go heart",
                        "心疼,Love dearly", "失望,Disappointed", "失落,Lost", "友情,Friendship", "爱情,Love", "亲情,Affection",
                        "爱国,Patriotic", "思念,Miss", "想家,Want to home", "温暖,Mildness", "温柔,Gentle", "陪伴,Company",
                        "孤独,Lonely", "相遇,Meet", "离别,Parting", "伤感,Sad", "遗憾,Regret", "祝福,Blessing", "幸福,Happiness",
                        "表白,Confession", "恋爱,Fall in love", "暗恋,Has a crush on", "失恋,Brokenhearted", "委屈,Injustice",
                        "流泪,Tears", "无助,Helpless", "放弃,To give up", "分手,Break up", "安慰,Comfort", "丧系,His department",
                        "颓废,Decadent", "情绪,Mood", "抑郁,Depression", "回忆,Memories"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_emotion", list.size + 1, "情感文案", item[1], item[0]))
                        }
                    }
                })
                // Like every group, this one pairs its own "ic_" string with its title. Reusing
                // another group's string would give its rows the same value in that argument.
                DATA.add(HomeModel("个性文案").apply {
                    arrayOf(
                        "古风,Antique", "诗意,Poetic", "干净,Clean", "简短,Brief", "霸气,The forward", "高冷,High cold",
                        "现实,Reality", "清醒,Awake", "成熟,Mature", "可爱,Lovely", "讽刺,Irony", "深度,The depth of the",
                        "唯美,Only beautiful", "浪漫,Romantic", "小众,Niche", "惊艳,Amazing", "哲理,Philosophy", "高级,Senior",
                        "意境,Artistic conception", "文艺,Literature and art"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_personality", list.size + 1, "个性文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("励志文案").apply {
                    // English parts can repeat within a group, as Struggle does for 奋斗 and 拼搏.
                    // Only the position or the label tells such rows apart.
                    arrayOf(
                        "加油,Come on", "奋斗,Struggle", "梦想,Dream", "拼搏,Struggle", "积极,Positive", "乐观,Optimistic",
                        "自律,Self-discipline", "坚持,Adhere to the", "希望,Hope", "治愈,Cure", "成长,Growth", "致自己,To their",
                        "正能量,The positive energy", "三观正,Through is", "励志,Motivational"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_inspirational", list.size + 1, "励志文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("旅行文案").apply {
                    // Seven strings here, so 风景 ends the group at position 7.
                    arrayOf(
                        "旅游,Tourism", "徒步,On foot", "骑行,Cycling", "自驾,Drive", "野餐,The picnic", "露营,Camping",
                        "风景,The scenery"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_travel", list.size + 1, "旅行文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("运动文案").apply {
                    arrayOf(
                        "跑步,Running", "爬山,Climbing the mountain", "健身,Fitness", "减肥,To lose weight", "瑜伽,Yoga",
                        "游泳,Swimming", "篮球,Basketball", "足球,Football", "滑雪,Ski"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_sports", list.size + 1, "运动文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("校园文案").apply {
                    arrayOf(
                        "学习,Learning", "开学,Reopening", "中考,An examination of", "高考,University entrance exam",
                        "暑假,summer vacation", "寒假,Winter holiday", "青春,Youth", "少年,The young", "毕业,Graduation"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_campus", list.size + 1, "校园文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("节日文案").apply {
                    // The labels may be longer than two characters, as 情人节 is. The split only
                    // looks for the comma, so their length does not matter.
                    arrayOf(
                        "小年,Off-year", "跨年,Across the years", "新年,New Year", "春节,Spring Festival", "情人节,Valentine's Day",
                        "元宵节,Lantern Festival", "妇女节,Women's Day", "清明节,Qingming Festival", "劳动节,Labour Day",
                        "青年节,Youth day", "母亲节,Mother's Day", "儿童节,Children's day", "端午节,Dragon Boat Festival",
                        "父亲节,Father's Day", "七夕,Chinese valentine's day", "中秋节,Mid-Autumn Festival",
                        "国庆节,National Day", "重阳节,Double Ninth Festival", "光棍节,Singles day", "感恩节,Thanksgiving Day",
                        "圣诞节,Christmas", "腊八节,Laba Festival", "元旦,New Year's Day"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_holiday", list.size + 1, "节日文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("节气文案").apply {
                    // Positions follow the order of this array, so 立春 gets 1 and 大寒 gets 24.
                    // Reordering the strings renumbers every later row.
                    arrayOf(
                        "立春,Spring begins", "雨水,The rain", "惊蛰,Insects awaken", "春分,Vernal equinox", "清明,Tomb-sweeping day",
                        "谷雨,Grain rain", "立夏,Summer begins", "小满,Grain full", "芒种,Grain in ear", "夏至,Summer solstice",
                        "小暑,Slight heat", "大暑,Great heat", "立秋,Beginning of autumn", "处暑,Limit of heat", "白露,White dew",
                        "秋分,Equinox", "寒露,Cold dew", "霜降,Frost", "立冬,Beginning of winter", "小雪,Light snow",
                        "大雪,Heavy snow", "冬至,Winter Solstice Festival", "小寒,Slight cold", "大寒,Severe cold"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_solar_terms", list.size + 1, "节气文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("经典文案").apply {
                    arrayOf(
                        "诗词,Poetry", "歌词,The lyrics", "综艺,Variety", "台词,Lines", "央视,CCTV", "摘抄,Extract", "名人,Celebrity",
                        "造句,Make a sentence"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_classic", list.size + 1, "经典文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("生活文案").apply {
                    // Appended after 经典文案, so this group sits at index 10 of DATA.
                    arrayOf(
                        "生活,Life", "城市,City", "上班,Go to work", "放假,Have a holiday", "生病,Sick", "疫情,Epidemic",
                        "演唱会,The concert", "音乐,Music", "结婚,To get married", "怀孕,Pregnancy", "生子,Having a child",
                        "晒娃,Bask in Eva", "辞职,Resign", "搬家,Move", "生日,Birthday", "时光,Time", "流浪,The stray"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_life", list.size + 1, "生活文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("四季文案").apply {
                    arrayOf(
                        "春天,Spring", "春游,Spring outing", "夏天,Summer", "秋天,Autumn", "变冷,Getting cold", "冬天,Winter",
                        "下雪,It snows"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_four_seasons", list.size + 1, "四季文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("有趣文案").apply {
                    // "emo,Emo" shows that a label need not be Chinese; any text before the comma
                    // becomes item[0].
                    arrayOf(
                        "搞笑,Funny", "沙雕,Sand sculpture", "鲁迅体,LuXunTi", "毒鸡汤,Tainted chicken soup", "打工人,Working people",
                        "彩虹屁,Rainbow fart", "怼人,Dui people", "骂人,Call names", "双标,Double standard", "舔狗,Lick the dog",
                        "没钱,Don't have the money", "emo,Emo", "废话,Nonsense"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_interesting", list.size + 1, "有趣文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("自然文案").apply {
                    // With twenty strings, positions here run from 1 to 20, and 烟花 is last.
                    arrayOf(
                        "日出,Sunrise", "日落,The sunset", "太阳,The sun", "夕阳,The setting sun", "黄昏,Dusk",
                        "晚霞,Sunset glow", "天空,The sky", "云朵,The clouds", "下雨,It rains", "彩虹,Rainbow",
                        "星星,The stars", "月亮,The moon", "风,The wind", "雾,The fog", "光,Light",
                        "影子,The shadow", "宇宙,The universe", "流星,A shooting star", "大海,The sea", "烟花,The fireworks"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_natural", list.size + 1, "自然文案", item[1], item[0]))
                        }
                    }
                })
                // Positions come from list.size, not from any month number. Each entry is numbered
                // by where it sits in this array, so "十月" gets 10.
                DATA.add(HomeModel("月份文案").apply {
                    arrayOf(
                        "一月,January", "二月,February", "三月,March", "四月,April", "五月,May", "六月,June", "七月,July",
                        "八月,August", "九月,September", "十月,October", "十一月,November", "十二月,December"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_month", list.size + 1, "月份文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("广告文案").apply {
                    // Entries such as "环保,Environmental protection" keep their inner space,
                    // because only the comma splits the string.
                    arrayOf(
                        "广告,Advertising", "服装,Dress", "饰品,Accessories", "鞋子,Shoes", "公益,Public welfare",
                        "环保,Environmental protection", "日用品,Daily necessities", "家居,Household", "奶茶店,Milk tea shop",
                        "餐饮,Food and beverage", "饮品,Drink", "茶叶,The tea", "酒类,Alcohol", "食品,Food", "化妆品,Cosmetics",
                        "花店,The flower shop", "景区,The scenic spot", "房地产,The real estate", "汽车,The car", "体育,Sports"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_advertisement", list.size + 1, "广告文案", item[1], item[0]))
                        }
                    }
                })
                DATA.add(HomeModel("其他文案").apply {
                    // The labels here end in 文案 like group titles do, but they are still ordinary
                    // rows. The three strings get positions 1 to 3, with 游戏 at 3.
                    arrayOf(
                        "抖音文案,Trill", "朋友圈文案,Circle of friends", "游戏,The game"
                    ).forEachIndexed { index, it ->
                        it.split(",").also { item ->
                            list.add(HomeItemModel("ic_other", list.size + 1, "其他文案", item[1], item[0]))
                        }
                    }
                })
            }
            // Returns the shared instance itself, so a caller that sorts or edits it changes what
            // every later caller sees.
            return DATA
        }
    }
}
