// Part of the shop server's stand-in (see ShopServer): one handler per ApiInterface endpoint.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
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

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import shopserver.Store.Cart;
import shopserver.Store.Line;
import shopserver.Store.Order;
import shopserver.Store.Product;
import shopserver.Store.Reply;
import shopserver.Store.Sku;
import shopserver.Store.User;

/**
 * The app's ApiInterface endpoints, one handler each. Answers are the app's own model classes:
 * data(resp, src) fills resp.data from src (a state object or an obj(...) map) through Gson, so
 * only the fields the model declares reach the app.
 */
class Api {
    /** Orders whose goods total reaches this pay no postage. */
    static final BigDecimal FREE_POSTAGE = new BigDecimal("99");

    static class Fail extends RuntimeException {
        final String status;

        Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    static Fail fail(String msg) {
        return new Fail("400", msg);
    }

    /** A request: query, form fields and top-level JSON values merged in p; a multipart "file". */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        JsonObject json;
        String fileName;
        byte[] file;
        User user;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(get(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    interface H {
        BaseResp handle(Req r);
    }

    static class Route {
        final boolean login;
        final H h;

        Route(boolean login, H h) {
            this.login = login;
            this.h = h;
        }
    }

    final Map<String, Route> routes = new HashMap<>();
    final Store s;
    final String base;

    private void on(String path, boolean login, H h) {
        routes.put(path, new Route(login, h));
    }

    static final Gson G = new Gson();

    static <T extends BaseResp> T data(T resp, Object src) {
        try {
            Field f = resp.getClass().getField("data");
            f.set(resp, G.fromJson(G.toJsonTree(src), f.getGenericType()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ok(resp);
    }

    /** A JSON object of key, value pairs (null values are left out). */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** src as a JSON object, with the given pairs added or replaced. */
    static JsonElement with(Object src, Object... kv) {
        JsonObject o = G.toJsonTree(src).getAsJsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return o;
    }

    static <T extends BaseResp> T ok(T r) {
        r.status = "200";
        r.msg = "success";
        return r;
    }

    static <T> List<T> page(List<T> all, Req r) {
        int page = Math.max(1, r.num("page", 1));
        int limit = r.num("limit", 10);
        if (limit <= 0) limit = 10;
        int from = Math.min(all.size(), (page - 1) * limit);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + limit)));
    }

    static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        List<T> out = new ArrayList<>();
        for (T t : list) if (keep.test(t)) out.add(t);
        return out;
    }

    static List<String> split(String csv) {
        return filter(Arrays.asList(csv.split(",")), x -> !x.trim().isEmpty());
    }

    static String now() {
        return Store.time(System.currentTimeMillis());
    }

    Api(Store store, String baseUrl) {
        s = store;
        base = baseUrl;

        // ---- accounts
        on("/api/login", false, r -> {
            User u = s.userByPhone(r.get("account"));
            if (u == null || !u.password.equals(r.get("password"))) throw fail("账号或密码错误");
            return data(new LoginResp(), obj("token", token(u), "expires_time", Store.time(System.currentTimeMillis() + 30L * 24 * 3600_000)));
        });
        on("/api/register/check-phone", false, r -> {
            if (!r.get("phone").matches("1\\d{10}")) throw fail("请输入正确的手机号");
            return data(new CheckPhoneResp(), obj("status", 1, "is_register", s.userByPhone(r.get("phone")) == null ? 0 : 1));
        });
        on("/api/register", false, r -> {
            String phone = r.get("account");
            if (!phone.matches("1\\d{10}")) throw fail("请输入正确的手机号");
            if (s.userByPhone(phone) != null) throw fail("该手机号已注册");
            checkPassword(r);
            if (r.get("real_name").isEmpty()) throw fail("请输入姓名");
            User u = new User();
            u.uid = s.next();
            u.phone = phone;
            u.password = r.get("password");
            u.nickname = u.real_name = r.get("real_name");
            u.avatar = base + "/images/avatar.png";
            s.users.add(u);
            return ok(new BaseResp());
        });
        on("/api/register/reset", false, r -> {
            User u = s.userByPhone(r.get("account"));
            if (u == null) throw fail("该手机号未注册");
            checkPassword(r);
            u.password = r.get("password");
            return ok(new BaseResp());
        });
        on("/api/userinfo", true, r -> data(new UserInfoResp(), r.user));
        on("/api/version", false, r -> data(new CheckVersionResp(), s.version));
        on("/api/city_list", false, r -> data(new CityListResp(), s.cities));
        on("/api/upload/image", true, r -> {
            if (r.file == null || r.file.length == 0) throw fail("请选择要上传的图片");
            String ext = r.fileName != null && r.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
            String name = "up" + s.next() + ext;
            s.uploads.put(name, r.file);
            return data(new UploadImageResp(), obj("name", name, "url", base + "/uploads/" + name));
        });

        // ---- addresses
        on("/api/address/list", true, r -> data(new AddressListResp(), s.addresses(r.user.uid)));
        on("/api/address/edit", true, r -> {
            JsonObject a = r.json != null && r.json.has("address") && r.json.get("address").isJsonObject() ? r.json.getAsJsonObject("address") : null;
            if (r.get("real_name").isEmpty() || r.get("phone").isEmpty() || r.get("detail").isEmpty()
                    || a == null || str(a, "province_id").isEmpty() || str(a, "city_id").isEmpty() || str(a, "district_id").isEmpty())
                throw fail("请填写完整的收货信息");
            AddressListResp.DataBean d;
            if (r.get("id").isEmpty()) {
                d = new AddressListResp.DataBean();
                d.id = s.next();
                s.addresses(r.user.uid).add(d);
            } else if ((d = s.address(r.user.uid, r.get("id"))) == null) {
                throw fail("收货地址不存在");
            }
            d.real_name = r.get("real_name");
            d.phone = r.get("phone");
            d.detail = r.get("detail");
            d.province = str(a, "province");
            d.province_id = str(a, "province_id");
            d.city = str(a, "city");
            d.city_id = str(a, "city_id");
            d.district = str(a, "district");
            d.district_id = str(a, "district_id");
            if ("1".equals(r.get("is_default")) || s.defaultAddress(r.user.uid) == null) setDefault(r.user.uid, d);
            return ok(new BaseResp());
        });
        on("/api/address/del", true, r -> {
            AddressListResp.DataBean d = address(r);
            List<AddressListResp.DataBean> list = s.addresses(r.user.uid);
            list.remove(d);
            if (d.is_default == 1 && !list.isEmpty()) list.get(0).is_default = 1;
            return ok(new BaseResp());
        });
        on("/api/address/default/set", true, r -> {
            setDefault(r.user.uid, address(r));
            return ok(new BaseResp());
        });

        // ---- catalogue
        on("/api/index", false, r -> {
            List<Product> best = filter(s.products, p -> p.best == 1);
            return data(new HomeIndexResp(), obj("banner", s.index.banner, "bgBanner", s.index.bgBanner,
                    "categoryBanner", s.index.categoryBanner, "info", obj("bastList", best), "likeInfo", best));
        });
        on("/api/home-category", false, r -> {
            List<Object> all = new ArrayList<>();
            for (CategoryResp.MenuBean m : s.categories) {
                for (CategoryResp.ChildMenuBean c : m.children) all.add(obj("id", c.id, "pid", m.id, "cate_name", c.cate_name, "pic", c.pic));
            }
            return data(new HomeCategoryResp(), r.get("page").isEmpty() ? all : page(all, r)); // the app sends page "" for all
        });
        on("/api/category", false, r -> data(new CategoryResp(), s.categories));
        on("/api/products", false, r -> {
            int exchange = "1".equals(r.get("isExchangeProduct")) ? 1 : 0;
            boolean all = "1".equals(r.get("all"));
            String cid = r.get("cid"), kw = r.get("keyword").trim();
            List<Product> list = filter(s.products, p -> p.is_exchange_product == exchange
                    && (cid.isEmpty() || cid.equals(p.cid) || all && cid.equals(parentOf(p.cid)))
                    && (kw.isEmpty() || p.store_name.contains(kw) || p.keyword != null && p.keyword.contains(kw)));
            Comparator<Product> order = null;
            if (!r.get("salesOrder").isEmpty()) order = Comparator.comparingInt(p -> p.sales);
            if (!r.get("priceOrder").isEmpty()) order = Comparator.comparing(p -> new BigDecimal(p.price));
            if (order != null) {
                list.sort("desc".equals(r.get("salesOrder")) || "desc".equals(r.get("priceOrder")) ? order.reversed() : order);
            }
            List<Object> out = new ArrayList<>();
            for (Product p : page(list, r)) out.add(with(p, "stock", totalStock(p)));
            return data(new GoodsListResp(), out);
        });
        on("/api/product/detail", false, r -> {
            Product p = product(r.get("id"));
            List<Object> attrs = new ArrayList<>();
            for (Store.Attr a : p.attrs) {
                List<Object> values = new ArrayList<>();
                for (String v : a.values) values.add(obj("attr", v, "check", false));
                attrs.add(obj("attr_name", a.name, "product_id", p.id, "attr_values", a.values, "attr_value", values));
            }
            Map<String, Object> specs = new LinkedHashMap<>();
            for (Sku k : p.skus) specs.put(k.key, with(k, "product_id", p.id));
            return data(new GoodDetailResp(), obj(
                    "storeInfo", with(p, "stock", totalStock(p), "userCollect", r.user != null && r.user.collects.contains(p.id)),
                    "productAttr", attrs, "productValue", specs,
                    "replyCount", filter(s.replies, x -> x.product_id.equals(p.id)).size(),
                    "defaultAddress", r.user == null ? null : s.defaultAddress(r.user.uid)));
        });
        on("/api/product/postage", false, r -> data(new ProductPostageResp(), obj("postage", product(r.get("id")).postage)));
        on("/api/reply/list", false, r -> data(new GoodReplyListResp(), page(filter(s.replies, x -> x.product_id.equals(r.get("id"))), r)));

        // ---- favourites
        on("/api/collect/add", true, r -> {
            Product p = product(r.get("id"));
            if (!r.user.collects.contains(p.id)) r.user.collects.add(0, p.id);
            return ok(new BaseResp());
        });
        on("/api/collect/del", true, r -> {
            r.user.collects.remove(r.get("id"));
            return ok(new BaseResp());
        });
        on("/api/collect/user", true, r -> {
            List<Object> out = new ArrayList<>();
            for (String id : page(r.user.collects, r)) out.add(with(s.product(id), "pid", id, "is_show", 1));
            return data(new UserCollectListResp(), out);
        });

        // ---- cart
        on("/api/cart/add", true, r -> {
            Product p = product(r.get("productId"));
            String unique = p.skus.isEmpty() ? "" : r.get("uniqueId");
            if (!p.skus.isEmpty() && s.sku(p, unique) == null) throw fail("请选择商品规格");
            boolean direct = "1".equals(r.get("new"));
            if (p.is_exchange_product == 1 && !direct) throw fail("兑换商品请直接换购");
            int num = r.num("cartNum", 0);
            if (num < 1) throw fail("最低1件起购");
            Cart c = null;
            for (Cart x : s.carts) {
                if (!direct && !x.direct && x.uid.equals(r.user.uid) && x.product_id.equals(p.id) && x.unique.equals(unique)) c = x;
            }
            if (num + (c == null ? 0 : c.num) > s.stock(p, unique)) throw fail("库存不足");
            if (c == null) {
                c = new Cart();
                c.id = s.next();
                c.uid = r.user.uid;
                c.product_id = p.id;
                c.unique = unique;
                c.direct = direct;
                s.carts.add(0, c);
            }
            c.num += num;
            return data(new AddCartResp(), obj("cartId", c.id));
        });
        on("/api/cart/list", true, r -> {
            List<Object> valid = new ArrayList<>(), invalid = new ArrayList<>();
            for (Cart c : filter(s.carts, c -> !c.direct && c.uid.equals(r.user.uid))) {
                Product p = s.product(c.product_id);
                Map<String, Object> attr = spec(p, c.unique);
                boolean out = (int) attr.get("stock") <= 0;
                (out ? invalid : valid).add(obj("id", c.id, "product_id", p.id, "cart_num", c.num, "product_status", out ? 2 : 0,
                        "productInfo", obj("product_id", p.id, "store_name", p.store_name, "price", attr.get("price"), "attrInfo", attr)));
            }
            return data(new ShopCartListResp(), obj("valid", valid, "invalid", invalid));
        });
        on("/api/cart/num", true, r -> {
            Cart c = cart(r.user, r.get("id"));
            int n = r.num("number", 0);
            if (n < 1) throw fail("最低1件起购");
            if (n > s.stock(s.product(c.product_id), c.unique)) throw fail("库存不足");
            c.num = n;
            return ok(new BaseResp());
        });
        on("/api/cart/del", true, r -> {
            List<String> ids = split(r.get("ids[]") + "," + r.get("ids"));
            if (ids.isEmpty()) throw fail("请选择要删除的商品");
            s.carts.removeIf(c -> c.uid.equals(r.user.uid) && ids.contains(c.id));
            return ok(new BaseResp());
        });

        // ---- checkout and pay
        on("/api/order/confirm", true, r -> {
            List<String> ids = split(r.get("cartId"));
            if (ids.isEmpty()) throw fail("请选择要结算的商品");
            Store.Pending pd = new Store.Pending();
            pd.uid = r.user.uid;
            pd.carts = new ArrayList<>();
            for (String id : ids) pd.carts.add(cart(r.user, id));
            int exchange = 0;
            List<Object> lines = new ArrayList<>();
            for (Cart c : pd.carts) {
                Product p = s.product(c.product_id);
                if (c.num > s.stock(p, c.unique)) throw fail(p.store_name + " 库存不足");
                exchange += p.is_exchange_product;
                lines.add(obj("id", c.id, "product_id", p.id, "cart_num", c.num, "productInfo",
                        obj("store_name", p.store_name, "is_exchange_product", p.is_exchange_product, "attrInfo", spec(p, c.unique))));
            }
            if (exchange != 0 && exchange != pd.carts.size()) throw fail("兑换商品请单独结算");
            pd.exchange = exchange != 0;
            String key = UUID.randomUUID().toString().replace("-", "");
            s.pending.put(key, pd);
            String total = Store.amount(total(pd), pd.exchange);
            return data(new OrderConfirmResp(), obj("orderKey", key, "is_exchange_order", pd.exchange ? 1 : 0,
                    "addressInfo", s.defaultAddress(r.user.uid), "cartInfo", lines,
                    "priceGroup", obj("totalPrice", total, "costPrice", total, "vipPrice", "0.00",
                            "storePostage", Store.amount(BigDecimal.valueOf(postage(pd, total(pd))), false),
                            "storeFreePostage", Store.amount(FREE_POSTAGE, false))));
        });
        on("/api/order/computed", true, r -> {
            Store.Pending pd = pending(r);
            BigDecimal total = total(pd), postage = BigDecimal.valueOf(postage(pd, total));
            return data(new OrderComputeResp(), obj("status", "NONE", "result", obj(
                    "total_price", Store.amount(total, pd.exchange), "pay_postage", Store.amount(postage, false),
                    "pay_price", Store.amount(pd.exchange ? postage : total.add(postage), false))));
        });
        on("/api/order/create", true, r -> {
            Store.Pending pd = pending(r);
            AddressListResp.DataBean a = s.address(r.user.uid, r.get("addressId"));
            if (a == null) throw fail("请选择收货地址");
            boolean you = "you".equals(r.get("payType"));
            if (pd.exchange && !you) throw fail("兑换商品请使用优币支付");
            if (!pd.exchange && you) throw fail("该订单不能使用优币支付");
            for (Cart c : pd.carts) {
                if (!s.carts.contains(c)) throw fail("购物车商品已失效");
                Product p = s.product(c.product_id);
                if (c.num > s.stock(p, c.unique)) throw fail(p.store_name + " 库存不足");
            }
            BigDecimal total = total(pd);
            int cost = total.intValue();
            if (you && r.user.you_money < cost) throw fail("优币不足");

            Order o = new Order();
            o.id = s.next();
            o.order_id = "YG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
            o.uid = r.user.uid;
            o.address_id = a.id;
            o.mark = r.get("mark");
            o.is_exchange_order = pd.exchange ? 1 : 0;
            o.postage = postage(pd, total);
            o.add_time = System.currentTimeMillis();
            for (Cart c : pd.carts) {
                Line l = new Line();
                l.product_id = c.product_id;
                l.unique = c.unique;
                l.num = c.num;
                o.lines.add(l);
                addStock(l, -1);
            }
            s.fillOrder(o);
            if (you) {
                r.user.you_money -= cost;
                coinLog(r.user, "兑换商品 " + o.order_id, -cost);
                o.paid = 1;
                o.pay_type = "you";
                o.pay_time = o.add_time;
            }
            s.carts.removeAll(pd.carts);
            s.pending.remove(r.get("orderKey"));
            s.orders.add(0, o);
            return data(new OrderCreateResp(), obj("status", "SUCCESS", "result", obj("orderId", o.order_id, "key", r.get("orderKey"))));
        });
        on("/api/order/pay", true, r -> {
            Order o = order(r);
            if (o.status == 4) throw fail("订单已取消");
            if (o.paid == 1) throw fail("该订单已支付");
            Map<String, Object> result = obj("orderId", o.order_id);
            String status;
            switch (r.get("paytype")) {
                case "weixin": // WeChat pays later: ShopServer.markPaid stands for its notification
                    status = "WECHAT_PAY";
                    // Every WeChat field here is a fixed placeholder or built locally: the prepay
                    // id is only "wx" plus the order number and the sign is a constant, not a
                    // signature over the fields. A real server gets the prepay id from WeChat Pay
                    // and signs the request, so the WeChat SDK cannot complete a payment with
                    // these values.
                    result.put("jsConfig", obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + o.order_id,
                            "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", System.currentTimeMillis() / 1000,
                            "package", "Sign=WXPay", "signType", "MD5", "sign", "STANDIN"));
                    break;
                case "alipay":
                    status = "ALIPAY";
                    // The order string ends in a constant sign instead of a signature over the
                    // parameters. Alipay's app payment needs the merchant's signature on this
                    // string, so the Alipay SDK cannot complete a payment with it.
                    result.put("content", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no=" + o.order_id
                            + "&total_amount=" + o.pay_price + "&sign=STANDIN");
                    break;
                case "offline": // the shop confirms the transfer later (ShopServer.markPaid with "offline")
                    status = "OFFLINE_PAY";
                    break;
                default:
                    throw fail("请选择支付方式");
            }
            o.pay_type = r.get("paytype");
            OrderPayResp resp = data(new OrderPayResp(), obj("status", status, "result", result));
            if (o.pay_type.equals("offline")) resp.msg = "订单已提交，等待客服确认收款";
            return resp;
        });

        // ---- orders
        on("/api/order/list", true, r -> {
            int exchange = "1".equals(r.get("is_exchange_order")) ? 1 : 0;
            List<Order> list = filter(s.orders, o -> o.uid.equals(r.user.uid) && o.is_exchange_order == exchange && inType(o, r.get("type")));
            list.sort(Comparator.comparingLong((Order o) -> o.add_time).reversed());
            List<Object> out = new ArrayList<>();
            for (Order o : page(list, r)) out.add(view(o));
            return data(new OrderListResp(), out);
        });
        on("/api/order/detail", true, r -> data(new OrderDetailResp(), view(order(r))));
        on("/api/order/cancel", true, r -> {
            Order o = order(r);
            if (o.paid == 1 || o.status != 0) throw fail("该订单不能取消");
            o.status = 4;
            for (Line l : o.lines) addStock(l, 1);
            return ok(new BaseResp());
        });
        on("/api/order/take", true, r -> {
            Order o = order(r);
            if (o.status != 1 || o.refund_status != 0) throw fail("该订单不能确认收货");
            o.status = 2;
            o.complete_time = System.currentTimeMillis();
            return ok(new BaseResp());
        });
        on("/api/order/comment", true, r -> {
            Order o = null;
            Line l = null;
            for (Order x : filter(s.orders, x -> x.uid.equals(r.user.uid))) {
                for (Line y : x.lines) {
                    if (y.key.equals(r.get("unique"))) {
                        o = x;
                        l = y;
                    }
                }
            }
            if (l == null) throw fail("评价的商品不存在");
            if (o.status != 2 && o.status != 3) throw fail("该订单还不能评价");
            if (l.is_reply == 1) throw fail("该商品已评价");
            int star = r.num("product_score", 0);
            if (star < 1 || star > 5) throw fail("请选择评分");
            if (r.get("comment").trim().isEmpty()) throw fail("请填写评价内容");
            Reply x = new Reply();
            x.id = s.next();
            x.uid = r.user.uid;
            x.product_id = l.product_id;
            x.order_id = o.order_id;
            x.nickname = r.user.nickname;
            x.avatar = r.user.avatar;
            x.suk = l.suk;
            x.image = l.image;
            x.comment = r.get("comment");
            x.star = star;
            x.pics = split(r.get("pics"));
            x.add_time = now();
            s.replies.add(0, x);
            l.is_reply = 1;
            l.reply = x;
            if (filter(o.lines, y -> y.is_reply == 0).isEmpty()) o.status = 3;
            return ok(new BaseResp());
        });
        on("/api/order/refund/verify", true, r -> {
            Order o = order(r);
            if (o.paid == 0 || o.status == 4 || o.is_exchange_order == 1) throw fail("该订单不能申请售后");
            if (o.refund_status != 0) throw fail("该订单已申请售后");
            if (o.complete_time != 0 && o.complete_time + 30L * 24 * 3600_000 < System.currentTimeMillis()) throw fail("该订单已超过售后期限");
            if (r.get("refund_reason_wap_explain").isEmpty()) throw fail("请输入售后原因");
            o.refund_status = 1;
            o.refund_reason_wap_explain = r.get("refund_reason_wap_explain");
            o.refund_reason_wap_img = split(r.get("refund_reason_wap_img"));
            o.refund_reason_time = now();
            return ok(new BaseResp());
        });
        on("/api/order/refund/list", true, r -> {
            String type = r.get("type"); // "-1" applied, "-2" finished
            return data(new OrderRefundListResp(), page(filter(s.orders, o -> o.uid.equals(r.user.uid) && o.refund_status != 0
                    && (!type.equals("-1") || o.refund_status == 1) && (!type.equals("-2") || o.refund_status == 2)), r));
        });

        // ---- the user's replies and coins
        on("/api/user/product_reply", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Reply x : page(filter(s.replies, x -> r.user.uid.equals(x.uid)), r)) {
                out.add(with(x, "productInfo", obj("store_name", s.product(x.product_id).store_name, "attrInfo", x)));
            }
            return data(new UserReplyListResp(), out);
        });
        on("/api/user/product_reply/delete", true, r -> {
            if (!s.replies.removeIf(x -> r.user.uid.equals(x.uid) && x.id.equals(r.get("id")))) throw fail("评论不存在");
            return ok(new BaseResp());
        });
        on("/api/user/wallet-list", true, r -> {
            List<UserCoinLogResp.ItemBean> all = s.coinLog(r.user.uid);
            int in = 0, out = 0;
            for (UserCoinLogResp.ItemBean i : all) {
                int m = Integer.parseInt(i.money.replace("+", ""));
                if (m > 0) in += m; else out -= m;
            }
            return data(new UserCoinLogResp(), obj("items", page(all, r), "total_in", in, "total_out", out));
        });
    }

    // ---- helpers

    String token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(t, u.uid);
        return t;
    }

    static void checkPassword(Req r) {
        if (r.get("password").length() < 6) throw fail("密码不能少于6位");
        if (!r.get("password").equals(r.get("password_confirm"))) throw fail("两次输入的密码不一致");
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    void setDefault(String uid, AddressListResp.DataBean d) {
        for (AddressListResp.DataBean a : s.addresses(uid)) a.is_default = 0;
        d.is_default = 1;
    }

    void coinLog(User u, String title, int money) {
        UserCoinLogResp.ItemBean i = new UserCoinLogResp.ItemBean();
        i.title = title;
        i.money = (money > 0 ? "+" : "") + money;
        i.total_money = String.valueOf(u.you_money);
        i.create_time = now();
        s.coinLog(u.uid).add(0, i);
    }

    AddressListResp.DataBean address(Req r) {
        AddressListResp.DataBean d = s.address(r.user.uid, r.get("id"));
        if (d == null) throw fail("收货地址不存在");
        return d;
    }

    /** The shown fields of a product's spec (or of the product when it has none). */
    Map<String, Object> spec(Product p, String unique) {
        Sku k = s.sku(p, unique);
        return obj("product_id", p.id, "unique", unique, "price", k == null ? p.price : k.price, "ot_price", k == null ? p.ot_price : k.ot_price,
                "image", k == null ? p.image : k.image, "suk", k == null ? "默认" : k.key, "stock", s.stock(p, unique), "sales", k == null ? p.sales : k.sales);
    }

    /** Takes a line's goods from stock (sign -1) or puts them back (sign 1). */
    void addStock(Line l, int sign) {
        Product p = s.product(l.product_id);
        Sku k = s.sku(p, l.unique);
        if (k != null) {
            k.stock += sign * l.num;
            k.sales -= sign * l.num;
        } else {
            p.stock += sign * l.num;
        }
        p.sales -= sign * l.num;
    }

    /** An order as both OrderListResp.DataBean and OrderDetailResp.DataBean read it. */
    JsonElement view(Order o) {
        List<Object> lines = new ArrayList<>();
        for (Line l : o.lines) {
            lines.add(obj("product_id", l.product_id, "cart_num", l.num, "unique", l.key, "is_reply", l.is_reply,
                    "productInfo", obj("store_name", l.store_name, "attrInfo", l),
                    "reply_data", l.reply == null ? null : obj("productId", l.product_id, "comment", l.reply.comment, "add_time", l.reply.add_time, "pics", l.reply.pics)));
        }
        String[] st = status(o);
        return with(o, "cartInfo", lines, "total_num", totalNum(o), "delivery_status", o.status >= 1 && o.status <= 3 ? 1 : 0,
                "total_postage", Store.amount(BigDecimal.valueOf(o.postage), false), "_pay_type", payTypeName(o),
                "_add_time", Store.time(o.add_time), "_pay_time", Store.time(o.pay_time), "complete_time", Store.time(o.complete_time),
                "_status", obj("_type", Integer.parseInt(st[0]), "_title", st[1], "_msg", st[2], "_payType", payTypeName(o)));
    }

    Product product(String id) {
        Product p = s.product(id);
        if (p == null) throw fail("商品不存在");
        return p;
    }

    Cart cart(User u, String id) {
        for (Cart c : s.carts) if (c.id.equals(id) && c.uid.equals(u.uid)) return c;
        throw fail("购物车商品已失效");
    }

    Order order(Req r) {
        Order o = s.order(r.user.uid, r.get("uni"));
        if (o == null) throw fail("订单不存在");
        return o;
    }

    Store.Pending pending(Req r) {
        Store.Pending pd = s.pending.get(r.get("orderKey"));
        if (pd == null || !pd.uid.equals(r.user.uid)) throw fail("订单已过期，请重新结算");
        return pd;
    }

    String parentOf(String cid) {
        for (CategoryResp.MenuBean m : s.categories) {
            for (CategoryResp.ChildMenuBean c : m.children) if (c.id.equals(cid)) return m.id;
        }
        return "";
    }

    int totalStock(Product p) {
        if (p.skus.isEmpty()) return p.stock;
        int n = 0;
        for (Sku k : p.skus) n += k.stock;
        return n;
    }

    BigDecimal total(Store.Pending pd) {
        BigDecimal t = BigDecimal.ZERO;
        for (Cart c : pd.carts) {
            Product p = s.product(c.product_id);
            Sku k = s.sku(p, c.unique);
            t = t.add(new BigDecimal(k == null ? p.price : k.price).multiply(BigDecimal.valueOf(c.num)));
        }
        return t;
    }

    /** Exchange orders and goods totals from FREE_POSTAGE up ship free; else the highest postage of the goods. */
    int postage(Store.Pending pd, BigDecimal total) {
        if (pd.exchange || total.compareTo(FREE_POSTAGE) >= 0) return 0;
        int max = 0;
        for (Cart c : pd.carts) max = Math.max(max, s.product(c.product_id).postage);
        return max;
    }

    static int totalNum(Order o) {
        int n = 0;
        for (Line l : o.lines) n += l.num;
        return n;
    }

    /** The order list's type: "" all, "0" unpaid, "1" paid not shipped, "2" shipped, "3" received (to evaluate or done). */
    static boolean inType(Order o, String type) {
        if (type.isEmpty()) return true;
        if (o.refund_status != 0 || o.status == 4) return false;
        switch (type) {
            case "0": return o.paid == 0 && o.status == 0;
            case "1": return o.paid == 1 && o.status == 0;
            case "2": return o.status == 1;
            case "3": return o.status == 2 || o.status == 3;
        }
        return false;
    }

    /** {_type, _title, _msg} */
    static String[] status(Order o) {
        if (o.refund_status == 1) return new String[]{"-1", "售后中", "售后申请处理中"};
        if (o.refund_status == 2) return new String[]{"-2", "售后完成", "售后已处理"};
        if (o.status == 4) return new String[]{"-3", "已取消", "订单已取消"};
        if (o.paid == 0) {
            return "offline".equals(o.pay_type) ? new String[]{"0", "待确认", "等待客服确认线下付款"}
                    : new String[]{"0", "待付款", "请在24小时内完成支付"};
        }
        switch (o.status) {
            case 0: return new String[]{"1", "待发货", "商家正在备货"};
            case 1: return new String[]{"2", "待收货", "商品已发出"};
            case 2: return new String[]{"3", "待评价", "已收货，快去评价吧"};
            default: return new String[]{"4", "已完成", "交易完成"};
        }
    }

    static String payTypeName(Order o) {
        switch (o.pay_type) {
            case "weixin": return "微信支付";
            case "alipay": return "支付宝支付";
            case "offline": return "线下支付";
            case "you": return "优币兑换";
        }
        return "未支付";
    }
}
