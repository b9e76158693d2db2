/*
 * Address list reply; the reply and its entries are Serializable, so they can be put into an
 * Intent or Bundle.
 */
package com.mall.yougou.trade.model;

import java.io.Serializable;
import java.util.List;

public class AddressListResp extends BaseResp implements Serializable {

    public List<DataBean> data;

    public static class DataBean implements  Serializable {

        public String id;
        public String real_name;
        public String phone;
        public String province;
        public String city;
        public String district;
        public String detail;
        public String province_id;
        public String city_id;
        public String district_id;
        public int is_default;

        /**
         * Only the value 1 counts as the default address; 0 or any other number does not.
         */
        public boolean isDefault() {
            return is_default == 1;
        }
    }
}
