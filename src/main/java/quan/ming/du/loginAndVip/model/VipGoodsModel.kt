package quan.ming.du.loginAndVip.model

/**
 * One VIP price option. productKey names the VIP type (月度会员, 年度会员, 永久会员); paperWork is
 * the tag over the option in the VIP center, zPrice and zPaperWork the price and tag of the
 * retention offer.
 */
class VipGoodsModel(
    var productKey: String,
    var accName: String,
    var productPrice: String,
    var productOriginalPrice: String,
    var paperWork: String,
    var zPrice: String,
    var zPaperWork: String
)
