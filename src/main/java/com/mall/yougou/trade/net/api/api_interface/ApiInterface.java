/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Retrofit builds the
 * implementation at runtime from the annotations. Each method returns an unsent Call, which the
 * caller must enqueue or execute once. The paths cover login and registration, image upload,
 * delivery addresses, the home page and categories, product lists, details and postage,
 * favourites, reviews, the cart, orders with refunds and comments, user info, the wallet log and
 * version checks. Results are usually handed to HttpCallback, whose type bound requires each
 * response class to extend BaseResp.
 */
package com.mall.yougou.trade.net.api.api_interface;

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

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    /**
     * 用户登录
     */
    @FormUrlEncoded
    @POST("/api/login")
    Call<LoginResp> login(@Field("account") String phone, //登陆账号手机号
                          @Field("password") String password //密码
    );

    /**
     * 检查手机号注册账号是否存在
     */
    @FormUrlEncoded
    @POST("/api/register/check-phone")
    Call<CheckPhoneResp> checkPhoneRegister(@Field("phone") String phone);

    /**
     * 上传图片
     */
    @Multipart
    @POST("/api/upload/image")
    Call<UploadImageResp> uploadImage(@Part MultipartBody.Part part);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/api/register")
    Call<BaseResp> register(@FieldMap Map<String, String> map);

    /**
     * 忘记密码
     */
    @FormUrlEncoded
    @POST("/api/register/reset")
    Call<BaseResp> forgetPassword(@FieldMap Map<String, String> map);

    /**
     * 获取地址列表
     */
    @GET("/api/address/list")
    Call<AddressListResp> getAddressList();

    /**
     * 获取城市列表
     */
    @GET("/api/city_list")
    Call<CityListResp> getCityList();

    /**
     * 编辑收货地址
     */
    @POST("/api/address/edit")
    Call<BaseResp> addressEdit(@Body JsonObject jsonObject);

    /**
     * 查询商品邮费
     */
    @GET("/api/product/postage")
    Call<ProductPostageResp> getProductPostage(@Query("id") String productId, //商品ID
                                              @Query("address_id") String addressId //地址ID
    );

    /**
     * 删除收货地址
     */
    @FormUrlEncoded
    @POST("/api/address/del")
    Call<BaseResp> addressDel(@Field("id") String addressId //收货地址ID
    );

    /**
     * 设置默认收货地址
     */
    @FormUrlEncoded
    @POST("/api/address/default/set")
    Call<BaseResp> addressDefault(@Field("id") String addressId //地址ID
    );


    /**
     * 获取首页信息
     */
    @GET("/api/index")
    Call<HomeIndexResp> getHomeIndex();

    /**
     * 首页分类接口
     */
    @GET("/api/home-category")
    Call<HomeCategoryResp> getHomeCategory(@Query("page") String page //页数
    );

    /**
     * 获取商品分类列表
     */
    @GET("/api/category")
    Call<CategoryResp> getCategoryList();

    /**
     * 获取商品列表
     */
    @GET("/api/products")
    Call<GoodsListResp> getGoodsList(@QueryMap Map<String, String> map);

    /**
     * 获取商品详情
     */
    @GET("/api/product/detail")
    Call<GoodDetailResp> getGoodDetail(@Query("id") String productId //商品ID
    );


    /**
     * 添加商品收藏
     */
    @POST("/api/collect/add")
    Call<BaseResp> goodAddCollect(@Body JsonObject jsonObject);

    /**
     * 取消商品收藏
     */
    @POST("/api/collect/del")
    Call<BaseResp> goodDelCollect(@Body JsonObject jsonObject);

    /**
     * 获取用户收藏列表
     */
    @GET("/api/collect/user")
    Call<UserCollectListResp> getUserCollectList(@Query("page") String page, //页数
                                                 @Query("limit") String limit //限制数量
    );

    /**
     * 获取商品评论列表
     */
    @GET("/api/reply/list")
    Call<GoodReplyListResp> getGoodReplyList(@QueryMap Map<String, String> map);

    /**
     * 获取购物车列表
     */
    @GET("/api/cart/list")
    Call<ShopCartListResp> cartList();

    /**
     * 修改购物车商品数量
     */
    @FormUrlEncoded
    @POST("/api/cart/num")
    Call<BaseResp> cartUpdate(@Field("id") String id,//购物车ID
                              @Field("number") String number //商品数量
    );

    /**
     * 移除购物车商品
     */
    @FormUrlEncoded
    @POST("/api/cart/del")
    Call<BaseResp> cartDel(@FieldMap Map<String, String> map);

    /**
     * 添加到购物车
     */
    @FormUrlEncoded
    @POST("/api/cart/add")
    Call<AddCartResp> cartAdd(@FieldMap Map<String, String> map);

    /**
     * 订单确认
     */
    @POST("/api/order/confirm")
    Call<OrderConfirmResp> orderConfirm(@Body JsonObject jsonObject);

    /**
     * 计算订单金额
     */
    @POST("/api/order/computed")
    Call<OrderComputeResp> orderCompute(@Body JsonObject jsonObject);

    /**
     * 订单创建
     */
    @POST("/api/order/create")
    Call<OrderCreateResp> orderCreate(@Body JsonObject jsonObject);

    /**
     * 订单支付接口
     */
    @POST("/api/order/pay")
    Call<OrderPayResp> orderPay(@Body JsonObject jsonObject);

    /**
     * 获取订单列表
     */
    @GET("/api/order/list")
    Call<OrderListResp> getOrderList(@QueryMap Map<String, String> map);

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("/api/order/cancel")
    Call<BaseResp> orderCancel(@Field("uni") String uni //订单号
    );

    /**
     * 获取订单详情
     */
    @GET("/api/order/detail")
    Call<OrderDetailResp> getOrderDetail(@Query("uni") String uni //订单号
    );

    /**
     * 获取用户信息
     */
    @GET("/api/userinfo")
    Call<UserInfoResp> getUserInfo();

    /**
     * 确认收货
     */
    @FormUrlEncoded
    @POST("/api/order/take")
    Call<BaseResp> orderTake(@Field("uni") String uni //订单号
    );

    /**
     * 订单发表评价
     */
    @POST("/api/order/comment")
    Call<BaseResp> orderComment(@Body JsonObject jsonObject);

    /**
     * 提交退货申请
     */
    @FormUrlEncoded
    @POST("/api/order/refund/verify")
    Call<BaseResp> orderRefundVerify(@FieldMap Map<String, String> map);

    /**
     * 获取退换货列表
     */
    @GET("/api/order/refund/list")
    Call<OrderRefundListResp> orderRefundList(@QueryMap Map<String, String> map);

    /**
     * 获取用户评论列表
     */
    @GET("/api/user/product_reply")
    Call<UserReplyListResp> getUserReplyList(@Query("page") String page, //页数
                                             @Query("limit") String limit //限制数量
    );


    /**
     * 删除用户评论
     */
    @FormUrlEncoded
    @POST("/api/user/product_reply/delete")
    Call<BaseResp> productReplyDel(@Field("id") String id//评论id
    );

    /**
     * 获取用户U币金币日志列表
     */
    @GET("/api/user/wallet-list?type=you")
    Call<UserCoinLogResp> getUserCoinLog(@Query("page") String page, //页数
                                         @Query("limit") String limit //限制数量
    );

    /**
     * 获取版本列表
     */
    @GET("/api/version")
    Call<CheckVersionResp> getVersion(@Query("client") String client //系统
    );

}
