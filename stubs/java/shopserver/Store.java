// Part of the shop server's stand-in (see ShopServer): the in-memory state loaded from seed.json.
package shopserver;

import com.mall.yougou.trade.model.AddressListResp;
import com.mall.yougou.trade.model.CategoryResp;
import com.mall.yougou.trade.model.CheckVersionResp;
import com.mall.yougou.trade.model.CityListResp;
import com.mall.yougou.trade.model.HomeIndexResp;
import com.mall.yougou.trade.model.UserCoinLogResp;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop server stand-in's in-memory state. Gson fills the non-transient fields from seed.json
 * (whose "{BASE}" is replaced by the server's base URL first); init() derives the rest.
 */
class Store {
    static class User {
        String uid, phone, password, nickname, real_name, avatar, white_money = "0", blue_money = "0";
        int you_money;
        List<String> collects = new ArrayList<>(); // product ids, newest first
    }

    static class Attr {
        String name;
        List<String> values;
    }

    /** One spec of a product; values in attribute order, e.g. "S,红色". */
    static class Sku {
        String values, price, ot_price, image;
        int stock, sales;
        String key, unique; // set by init(); key: the values sorted and joined by "," (the app's productValue key)
    }

    static class Product {
        String id, cid, store_name, keyword, image, price, ot_price;
        List<String> slider_image = new ArrayList<>(), description_images = new ArrayList<>();
        int sales, stock, is_exchange_product, postage, best;
        List<Attr> attrs = new ArrayList<>();
        List<Sku> skus = new ArrayList<>();
    }

    static class Reply {
        String id, uid, product_id, order_id, nickname, avatar, suk, image, comment, add_time;
        int star;
        List<String> pics = new ArrayList<>();
    }

    static class Cart {
        String id, uid, product_id, unique;
        int num;
        boolean direct; // added with new=1 (direct exchange): not shown in the cart list
    }

    /** One line of an order; seed gives product_id, sku (values in attribute order) and num. */
    static class Line {
        String product_id, sku, unique, suk, store_name, image, price, ot_price, key;
        int num, is_reply;
        transient Reply reply;
    }

    static class Order {
        String id, order_id, uid, address_id, pay_type = "", mark = "", real_name, user_phone, user_address;
        String total_price, pay_price, refund_reason_wap_explain, refund_reason_time, refund_reason;
        int status, paid, refund_status, is_exchange_order, postage, hours_ago = 2;
        long add_time, pay_time, complete_time;
        List<Line> lines = new ArrayList<>();
        List<String> refund_reason_wap_img = new ArrayList<>();
    }

    /** An order/confirm answer waiting for order/create. */
    static class Pending {
        String uid;
        List<Cart> carts;
        boolean exchange;
    }

    // ---- from the seed
    CheckVersionResp.DataBean version;
    String apk;
    Map<String, String> images = new HashMap<>(); // name -> "RRGGBB" or "RRGGBB WxH"
    List<User> users;
    List<CityListResp.ProvinceBean> cities;
    List<CategoryResp.MenuBean> categories;
    HomeIndexResp.DataBean index;
    List<Product> products;
    List<Reply> replies;
    Map<String, List<AddressListResp.DataBean>> addresses;
    Map<String, List<UserCoinLogResp.ItemBean>> coin_logs;
    List<Order> orders;
    List<Cart> carts;

    // ---- runtime only
    transient Map<String, String> tokens;
    transient Map<String, Pending> pending;
    transient Map<String, byte[]> uploads;
    transient int seq;

    void init(String baseUrl) {
        tokens = new HashMap<>();
        pending = new HashMap<>();
        uploads = new HashMap<>();
        seq = 1000;
        version.url = baseUrl + "/apk/" + apk;
        for (Product p : products) {
            for (int i = 0; i < p.skus.size(); i++) {
                Sku s = p.skus.get(i);
                s.key = sortedKey(s.values);
                s.unique = p.id + "_" + i;
                if (s.image == null) s.image = p.image;
                if (s.ot_price == null) s.ot_price = p.ot_price;
            }
        }
        long now = System.currentTimeMillis();
        for (Order o : orders) {
            o.add_time = now - o.hours_ago * 3600_000L;
            if (o.paid == 1) o.pay_time = o.add_time + 300_000L;
            if (o.status >= 2 && o.status < 4) o.complete_time = now - 3600_000L;
            fillOrder(o);
            for (Line l : o.lines) {
                for (Reply r : replies) {
                    if (l.is_reply == 1 && o.order_id.equals(r.order_id) && l.product_id.equals(r.product_id)) l.reply = r;
                }
            }
        }
    }

    String next() {
        return String.valueOf(++seq);
    }

    static String sortedKey(String values) {
        List<String> list = new ArrayList<>(List.of(values.split(",")));
        list.sort(String::compareTo);
        return String.join(",", list);
    }

    static String time(long ms) {
        return ms == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    /** Coins are whole numbers, money has two decimals. */
    static String amount(BigDecimal v, boolean coins) {
        return v.setScale(coins ? 0 : 2, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User user(String uid) {
        for (User u : users) if (u.uid.equals(uid)) return u;
        return null;
    }

    Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        return null;
    }

    Sku sku(Product p, String unique) {
        for (Sku s : p.skus) if (s.unique.equals(unique)) return s;
        return null;
    }

    Order order(String uid, String orderId) {
        for (Order o : orders) if (o.order_id.equals(orderId) && (uid == null || o.uid.equals(uid))) return o;
        return null;
    }

    List<AddressListResp.DataBean> addresses(String uid) {
        return addresses.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    AddressListResp.DataBean address(String uid, String id) {
        for (AddressListResp.DataBean a : addresses(uid)) if (a.id.equals(id)) return a;
        return null;
    }

    AddressListResp.DataBean defaultAddress(String uid) {
        for (AddressListResp.DataBean a : addresses(uid)) if (a.is_default == 1) return a;
        return null;
    }

    List<UserCoinLogResp.ItemBean> coinLog(String uid) {
        return coin_logs.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Stock of the chosen spec (unique) or of the product when it has no specs. */
    int stock(Product p, String unique) {
        if (p.skus.isEmpty()) return p.stock;
        Sku s = sku(p, unique);
        return s == null ? 0 : s.stock;
    }

    /** Fills a line's shown fields from its product and spec, and the order's totals and address. */
    void fillOrder(Order o) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < o.lines.size(); i++) {
            Line l = o.lines.get(i);
            Product p = product(l.product_id);
            Sku s = null;
            for (Sku k : p.skus) if (k.values.equals(l.sku) || k.unique.equals(l.unique)) s = k;
            l.unique = s == null ? "" : s.unique;
            l.suk = s == null ? "默认" : s.key;
            l.store_name = p.store_name;
            l.image = s == null ? p.image : s.image;
            l.price = s == null ? p.price : s.price;
            l.ot_price = s == null ? p.ot_price : s.ot_price;
            l.key = o.order_id + "-" + i;
            total = total.add(new BigDecimal(l.price).multiply(BigDecimal.valueOf(l.num)));
        }
        o.total_price = amount(total, o.is_exchange_order == 1);
        o.pay_price = o.is_exchange_order == 1 ? amount(BigDecimal.valueOf(o.postage), false)
                : amount(total.add(BigDecimal.valueOf(o.postage)), false);
        AddressListResp.DataBean a = address(o.uid, o.address_id);
        if (a != null) {
            o.real_name = a.real_name;
            o.user_phone = a.phone;
            o.user_address = a.province + a.city + a.district + a.detail;
        }
    }
}
