/*
 * Gson fills these five private fields by name from the reply's data object. A field absent from
 * the JSON stays null, and the getters only read the fields.
 */
package activate.apphere.network.model;

public class GetDealerDetailResponseModelData {

    private String name;
    private String phoneLockScreen;
    private String imei;
    private String shop;
    private String dealerQRImage;

    public String getName() {
        return name;
    }

    public String getPhoneLockScreen() {
        return phoneLockScreen;
    }

    public String getImei() {
        return imei;
    }

    public String getShop() {
        return shop;
    }

    public String getDealerQRImage() {
        return dealerQRImage;
    }
}
