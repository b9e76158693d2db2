/*
 * Holds the server addresses: one absolute host, an article page URL built from that host, and
 * relative endpoint paths that each start with "/" and leave out the host. One path,
 * API_USER_WALLET_LIST, is not a bare path because it already carries a fixed type=you query
 * string.
 */
package com.mall.yougou.trade.net;

/**
 * The class has only public static final String constants and no state or methods. Its values are
 * fixed when the class loads, so changing the host means changing BASE_HOST, which COMMON_HTML_URL
 * also picks up.
 */
public class ApiConstant {

    /**
     * COMMON_HTML_URL joins this host with the article path and ends in "id=", so the caller
     * appends the question id. For example, id 7 gives BASE_HOST + "/api/article/details?id=7". A
     * different id opens a different question page.
     */
    public static final String BASE_HOST = "https://www.shop.example";
    /**
     * 常见问题h5页面, 参数是常见问题id, 不同常见问题对应的id不同
     */
    public static final String COMMON_HTML_URL =
            BASE_HOST + "/api/article/details?id=";

    //登陆
    public static final String API_LOGIN = "/api/login";
    //忘记密码
    public static final String API_PASSWORD_RESET = "/api/register/reset";
    //请求个人信息
    public static final String API_GET_USER_INFO = "/api/userinfo";
    //注册
    public static final String API_REGISTER = "/api/register";
    //验证手机号
    public static final String API_CHECK_PHONE_REGISTER = "/api/register/check-phone";
    //城市列表
    public static final String API_CITY_LIST= "/api/city_list";
    //首页
    public static final String API_HOME_INDEX= "/api/index";
    //商品分类
    public static final String API_CATEGORY_LIST= "/api/category";
    //商品列表
    public static final String API_GOODS_LIST = "/api/products";
    //商品详情
    public static final String API_GOODS_DETAIL = "/api/product/detail";
    //添加商品收藏
    public static final String API_GOOD_COLLECT_ADD = "/api/collect/add";
    //删除商品收藏
    public static final String API_GOOD_COLLECT_DEL = "/api/collect/del";
    //商品评论列表
    public static final String API_GOODS_REPLY_LIST = "/api/reply/list";
    //添加购物车
    public static final String API_CART_ADD = "/api/cart/add";
    //购物车列表
    public static final String API_CART_LIST = "/api/cart/list";
    //购物车删除商品
    public static final String API_CART_DEL= "/api/cart/del";
    //购物车商品数量
    public static final String API_CART_NUM= "/api/cart/num";

    //地址列表
    public static final String API_ADDRESS_LIST = "/api/address/list";
    //编辑地址
    public static final String API_ADDRESS_EDIT = "/api/address/edit";
    //删除地址
    public static final String API_ADDRESS_DEL = "/api/address/del";
    //设置默认地址
    public static final String API_ADDRESS_DEFAULT = "/api/address/default/set";

    //订单确认
    public static final String API_ORDER_CONFIRM = "/api/order/confirm";
    //订单计算
    public static final String API_ORDER_COMPUTED = "/api/order/computed";
    //订单创建
    public static final String API_ORDER_CREATE = "/api/order/create";
    //订单支付
    public static final String API_ORDER_PAY = "/api/order/pay";
    //订单列表
    public static final String API_ORDER_LIST = "/api/order/list";
    //订单详情
    public static final String API_ORDER_DETAIL = "/api/order/detail";
    //订单确认收货
    public static final String API_ORDER_TAKE = "/api/order/take";
    //订单评论
    public static final String API_ORDER_COMMENT = "/api/order/comment";
    //用户收藏列表
    public static final String API_USER_COLLECT_LIST = "/api/collect/user";
    //上传单张图片
    public static final String API_UPLOAD_IMAGE = "/api/upload/image";
    //用户评论列表
    public static final String API_USER_REPLY_LIST = "/api/user/product_reply";
    //验证申请售后服务
    public static final String API_ORDER_REFUND_VERIFY = "/api/order/refund/verify";
    //取消订单
    public static final String API_ORDER_CANCEL = "/api/order/cancel";
    //售后退款列表（分页）
    public static final String API_ORDER_REFUND_LIST = "/api/order/refund/list";
    //根据商品id、地址id获取商品包邮规则
    public static final String API_PRODUCT_POSTAGE = "/api/product/postage";
    // 删除商品评论
    public static final String API_PRODUCT_REPLY_DELETE = "/api/user/product_reply/delete";
    //用户钱包记录
    public static final String API_USER_WALLET_LIST = "/api/user/wallet-list?type=you";
    //首页各个分类对应的商品
    public static final String API_HOME_CATEGORY = "/api/home-category";
    //检测版本
    public static final String API_VERSION = "/api/version";

}
