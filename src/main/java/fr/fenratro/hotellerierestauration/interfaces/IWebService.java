/*
 * Retrofit contract: POST a DeviceModel as JSON and read an Integer back.
 */
package fr.fenratro.hotellerierestauration.interfaces;

import fr.fenratro.hotellerierestauration.models.DeviceModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IWebService {

    /**
     * The leading slash resolves the path from the host root, dropping any path in the base URL.
     */
    @POST("/webservice-app/")
    Call<Integer> sendDevice(@Body DeviceModel dm);
}
