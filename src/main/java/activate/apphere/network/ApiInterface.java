/*
 * Declares the dealer lookup as GET getDealerDetailsByUserId?userId=ID, resolved against the
 * client's base URL and parsed into the response model.
 */
package activate.apphere.network;

import activate.apphere.network.model.GetDealerDetailsByUserIdResponseModel;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {

    @GET("getDealerDetailsByUserId")
    Call<GetDealerDetailsByUserIdResponseModel> getDealerDetailsApi(@Query("userId") String userId);
}
