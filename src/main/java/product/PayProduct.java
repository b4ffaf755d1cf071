package product;

import org.json.JSONObject;

/**
 * One product that can be bought (VIP periods, or coin-priced products for another person), as the
 * server lists them in its reply to getAllInfo.
 */
public class PayProduct {
    /** sent back to the server as prdID */
    public long id;
    public String name;
    public String description;
    /** yuan on the VIP screen, coins on the pay-for-other screen */
    public int price;
    /** equal to price when there is no discount */
    public int originalPrice;

    static PayProduct fromJson(JSONObject json) {
        PayProduct p = new PayProduct();
        p.id = json.optLong("id", 0);
        p.name = json.optString("name", "");
        p.description = json.optString("description", "");
        p.price = json.optInt("price", 0);
        p.originalPrice = json.optInt("originalPrice", p.price);
        return p;
    }
}
