/*
 * Eager singleton that holds one Retrofit-generated IWebService with a Gson converter. The base
 * URL is taken from the "webservice.endpoint" system property when it is set, otherwise from
 * ENDPOINT.
 */
package fr.fenratro.hotellerierestauration.helpers;

import fr.fenratro.hotellerierestauration.interfaces.IWebService;
import fr.fenratro.hotellerierestauration.models.DeviceModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceHelper {
    private static final String ENDPOINT = "https://www.portal.example";
    /**
     * This is built when the class loads, so the system property must be set before ServiceHelper
     * is first used.
     */
    private static ServiceHelper instance = new ServiceHelper();
    private IWebService service;

    private ServiceHelper(){
        service = createAdapter().build().create(IWebService.class);
    }

    public static ServiceHelper getInstance(){
        return instance;
    }

    private Retrofit.Builder createAdapter(){
        return new Retrofit.Builder()
                // The system property points the app at a stand-in of the web service on this machine.
                .baseUrl(System.getProperty("webservice.endpoint", ENDPOINT))
                .addConverterFactory(GsonConverterFactory.create());
    }

    /**
     * The returned Call has not run yet; the caller must enqueue or execute it.
     */
    public Call<Integer> sendDevice(DeviceModel dm){
            return service.sendDevice(dm);
    }
}
