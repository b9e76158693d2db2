/*
 * Gives static shortcuts to the shop's HTTP endpoints. Each public method gets an ApiInterface
 * from api(), calls the matching method, and enqueues the resulting call with the caller's
 * HttpCallback. No method returns a value or keeps state, and results arrive only through the
 * callback after enqueue returns. Most methods forward their arguments unchanged, while
 * getHomeCategory and getVersion supply fixed values. Whether a String, Map, JsonObject or
 * multipart part is sent as a query, a form or a body is decided by ApiInterface, not here.
 */
package com.mall.yougou.trade.net.api;

import com.google.gson.JsonObject;
import com.mall.yougou.trade.model.AddCartResp;
import com.mall.yougou.trade.model.AddressListResp;
import com.mall.yougou.trade.model.BaseResp;
import com.mall.yougou.trade.model.CategoryResp;
import com.mall.yougou.trade.model.CheckPhoneResp;
import com.mall.yougou.trade.model.CheckVersionResp;
import com.mall.yougou.trade.model.CityListResp;
import com.mall.yougou.trade.model.GoodDetailResp;
import com.mall.yougou.trade.model.GoodReplyListResp;
import com.mall.yougou.trade.model.GoodsListResp;
import com.mall.yougou.trade.model.HomeCategoryResp;
import com.mall.yougou.trade.model.HomeIndexResp;
import com.mall.yougou.trade.model.LoginResp;
import com.mall.yougou.trade.model.OrderComputeResp;
import com.mall.yougou.trade.model.OrderConfirmResp;
import com.mall.yougou.trade.model.OrderCreateResp;
import com.mall.yougou.trade.model.OrderDetailResp;
import com.mall.yougou.trade.model.OrderListResp;
import com.mall.yougou.trade.model.OrderPayResp;
import com.mall.yougou.trade.model.OrderRefundListResp;
import com.mall.yougou.trade.model.ProductPostageResp;
import com.mall.yougou.trade.model.ShopCartListResp;
import com.mall.yougou.trade.model.UploadImageResp;
import com.mall.yougou.trade.model.UserCoinLogResp;
import com.mall.yougou.trade.model.UserCollectListResp;
import com.mall.yougou.trade.model.UserInfoResp;
import com.mall.yougou.trade.model.UserReplyListResp;
import com.mall.yougou.trade.net.HttpRequest;
import com.mall.yougou.trade.net.api.api_interface.ApiInterface;
import com.mall.yougou.trade.net.callback.HttpCallback;

import java.util.Map;

import okhttp3.MultipartBody;

public class ShopApi {

    /**
     * Creates a fresh ApiInterface proxy from HttpRequest.retrofit() on every call instead of
     * caching one in a field. Each public method below uses its proxy for exactly one request.
     */
    private static ApiInterface api() {
        return HttpRequest.retrofit().create(ApiInterface.class);
    }

    /**
     * 登录
     */

    public static void login(String username, String password, HttpCallback<LoginResp> callback) {
        // Username and password go through as two separate arguments. Nothing here saves the
        // returned LoginResp, so the token header added by AddParameterInterceptor depends on
        // UserConstant.userToken or DataSaver being filled by other code.
        api().login(username, password).enqueue(callback);
    }

    /**
     * 忘记密码
     */

    public static void forgetPassword(Map<String, String> param, HttpCallback<BaseResp> callback) {
        // The Map is passed through as-is with no checks, so its keys must already match the
        // server's reset fields.
        api().forgetPassword(param).enqueue(callback);
    }

    /**
     * 获取个人信息
     */

    public static void getUserInfo(HttpCallback<UserInfoResp> callback) {
        // No user id is sent, so the user can only be identified from the request itself, such as
        // the token header.
        api().getUserInfo().enqueue(callback);
    }

    /**
     * 注册
     */

    public static void register(Map<String, String> param, HttpCallback<BaseResp> callback) {
        api().register(param).enqueue(callback);
    }

    /**
     * 验证手机号是否已被注册
     */

    public static void checkPhoneRegister(String phone, HttpCallback<CheckPhoneResp> callback) {
        api().checkPhoneRegister(phone).enqueue(callback);
    }

    /**
     * 城市列表
     */

    public static void getCityList(HttpCallback<CityListResp> callback) {
        api().getCityList().enqueue(callback);
    }

    /**
     * 首页
     */

    public static void getHomeIndex(HttpCallback<HomeIndexResp> callback) {
        api().getHomeIndex().enqueue(callback);
    }

    /**
     * 商品分类列表
     */

    public static void getCategoryList(HttpCallback<CategoryResp> callback) {
        api().getCategoryList().enqueue(callback);
    }

    /**
     * 商品列表
     */

    public static void getGoodsList(Map<String, String> param, HttpCallback<GoodsListResp> callback) {
        api().getGoodsList(param).enqueue(callback);
    }

    /**
     * 商品详情
     */

    public static void getGoodDetail(String goodId, HttpCallback<GoodDetailResp> callback) {
        api().getGoodDetail(goodId).enqueue(callback);
    }

    /**
     * 添加商品收藏
     */

    public static void addGoodCollect(JsonObject reqBody, HttpCallback<BaseResp> callback) {
        // Adding and removing a favorite both take a JsonObject built by the caller. This method
        // maps to ApiInterface.goodAddCollect, and delGoodCollect maps to goodDelCollect.
        api().goodAddCollect(reqBody).enqueue(callback);
    }

    /**
     * 删除商品收藏
     */

    public static void delGoodCollect(JsonObject reqBody, HttpCallback<BaseResp> callback) {
        api().goodDelCollect(reqBody).enqueue(callback);
    }

    /**
     * 商品评论列表
     */

    public static void getGoodReplyList(Map<String, String> param, HttpCallback<GoodReplyListResp> callback) {
        api().getGoodReplyList(param).enqueue(callback);
    }

    /**
     * 添加购物车
     */

    public static void addCart(Map<String, String> param, HttpCallback<AddCartResp> callback) {
        api().cartAdd(param).enqueue(callback);
    }

    /**
     * 购物车列表
     */

    public static void getCartList(HttpCallback<ShopCartListResp> callback) {
        api().cartList().enqueue(callback);
    }

    /**
     * 购物车删除商品
     */

    public static void delCart(Map<String, String> param, HttpCallback<BaseResp> callback) {
        api().cartDel(param).enqueue(callback);
    }

    /**
     * 修改购物车商品数量
     */

    public static void updateCart(String cartId, String countNum, HttpCallback<BaseResp> callback) {
        // The cart id and the new quantity are both Strings, so any number formatting or range
        // check must happen before this call.
        api().cartUpdate(cartId, countNum).enqueue(callback);
    }

    /**
     * 地址列表
     */

    public static void getAddressList(HttpCallback<AddressListResp> callback) {
        api().getAddressList().enqueue(callback);
    }

    /**
     * 编辑地址
     */

    public static void addressEdit(JsonObject reqBody, HttpCallback<BaseResp> callback) {
        api().addressEdit(reqBody).enqueue(callback);
    }

    /**
     * 删除地址
     */

    public static void addressDel(String addressId, HttpCallback<BaseResp> callback) {
        api().addressDel(addressId).enqueue(callback);
    }

    /**
     * 设置默认地址
     */

    public static void addressDefault(String addressId, HttpCallback<BaseResp> callback) {
        api().addressDefault(addressId).enqueue(callback);
    }

    /**
     * 订单确认
     */

    public static void orderConfirm(JsonObject reqBody, HttpCallback<OrderConfirmResp> callback) {
        // The four order calls here (confirm, compute, create, pay) each send only the JsonObject
        // they are given. Nothing here passes one call's response to the next, so chaining them is
        // up to the caller.
        api().orderConfirm(reqBody).enqueue(callback);
    }

    /**
     * 订单计算
     */

    public static void orderCompute(JsonObject reqBody, HttpCallback<OrderComputeResp> callback) {
        api().orderCompute(reqBody).enqueue(callback);
    }

    /**
     * 订单创建
     */

    public static void orderCreate(JsonObject reqBody, HttpCallback<OrderCreateResp> callback) {
        api().orderCreate(reqBody).enqueue(callback);
    }

    /**
     * 订单支付
     */

    public static void orderPay(JsonObject reqBody, HttpCallback<OrderPayResp> callback) {
        api().orderPay(reqBody).enqueue(callback);
    }

    /**
     * 订单列表
     */

    public static void getOrderList(Map<String, String> param, HttpCallback<OrderListResp> callback) {
        // The list filters and paging go in one Map passed unchanged. getGoodsList,
        // getGoodReplyList and orderRefundList follow the same pattern.
        api().getOrderList(param).enqueue(callback);
    }

    /**
     * 订单详情
     */

    public static void getOrderDetail(String orderID, HttpCallback<OrderDetailResp> callback) {
        api().getOrderDetail(orderID).enqueue(callback);
    }

    /**
     * 订单确认收货
     */

    public static void orderTake(String orderId, HttpCallback<BaseResp> callback) {
        api().orderTake(orderId).enqueue(callback);
    }

    /**
     * 订单评论
     */

    public static void orderComment(JsonObject reqBody, HttpCallback<BaseResp> callback) {
        api().orderComment(reqBody).enqueue(callback);
    }

    /**
     * 用户收藏列表(分页)
     */

    public static void getUserCollectList(String page, String size, HttpCallback<UserCollectListResp> callback) {
        // Page and size are Strings passed unchanged, for example "1" and "10". getUserReplyList
        // and getUserCoinLog take the same pair.
        api().getUserCollectList(page, size).enqueue(callback);
    }

    /**
     * 上传单张图片
     */

    public static void uploadImage(MultipartBody.Part file, HttpCallback<UploadImageResp> callback) {
        // Takes a MultipartBody.Part that is already built, so the caller must create both the
        // file body and its form field name.
        api().uploadImage(file).enqueue(callback);
    }

    /**
     * 用户评论列表
     */

    public static void getUserReplyList(String page, String size, HttpCallback<UserReplyListResp> callback) {
        api().getUserReplyList(page, size).enqueue(callback);
    }

    /**
     * 验证申请售后服务
     */

    public static void orderRefundVerify(Map<String, String> param, HttpCallback<BaseResp> callback) {
        api().orderRefundVerify(param).enqueue(callback);
    }

    /**
     * 取消订单
     */

    public static void orderCancel(String orderId, HttpCallback<BaseResp> callback) {
        api().orderCancel(orderId).enqueue(callback);
    }

    /**
     * 售后退款列表（分页）
     */

    public static void orderRefundList(Map<String, String> param, HttpCallback<OrderRefundListResp> callback) {
        api().orderRefundList(param).enqueue(callback);
    }

    /**
     * 根据商品id、地址id获取商品包邮规则
     */

    public static void getProductPostage(String productID, String addressID, HttpCallback<ProductPostageResp> callback) {
        // Both ids are passed in the order given, product first and then address.
        api().getProductPostage(productID, addressID).enqueue(callback);
    }

    /**
     * 删除商品评论
     */

    public static void productReplyDel(String replyId, HttpCallback<BaseResp> callback) {
        api().productReplyDel(replyId).enqueue(callback);
    }

    /**
     * 获取钱包信息
     */

    public static void getUserCoinLog(String page, String size, HttpCallback<UserCoinLogResp> callback) {
        api().getUserCoinLog(page, size).enqueue(callback);
    }

    /**
     * 获取首页商品分类
     */
    public static void getHomeCategory(HttpCallback<HomeCategoryResp> callback) {
        // Always sends an empty string as the single argument of ApiInterface.getHomeCategory, so
        // callers cannot pass any other value.
        api().getHomeCategory("").enqueue(callback);
    }

    /**
     * 版本更新
     */
    public static void getVersion(HttpCallback<CheckVersionResp> callback) {
        // Always sends the fixed string "android", so every version check made through this method
        // uses that same value.
        api().getVersion("android").enqueue(callback);
    }


}
