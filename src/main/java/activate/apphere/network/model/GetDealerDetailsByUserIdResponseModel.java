/*
 * Holds the dealer lookup reply as Gson fills it: status and message strings, plus data, which is
 * null when the JSON has no data or has it as null.
 */
package activate.apphere.network.model;

public class GetDealerDetailsByUserIdResponseModel {

    private String status;
    private String message;
    private GetDealerDetailResponseModelData data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public GetDealerDetailResponseModelData getData() {
        return data;
    }
}
