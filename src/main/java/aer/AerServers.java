/*
 * Holds the saved server list, read once from the SERVERS preference as JSON at construction and
 * written back as JSON by save; with no stored preference the list starts empty.
 */
package aer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AerServers {

    ArrayList<AerServer> _servers = null;

    public AerServers() {

        String serversjson = Aer.AerApp.prefs().getPref(AerPrefs.SERVERS);

        if (serversjson != null) { 
            
            GsonBuilder gsonBuilder = new GsonBuilder();

            // The adapter lets Gson build values declared as AbstractElement.
            gsonBuilder.registerTypeAdapter(AbstractElement.class, new AbstractElementAdapter());

            Gson gson = gsonBuilder.create();
        
            // The TypeToken keeps the AerServer element type, which a plain ArrayList class would
            // lose to erasure.
            Type t = new TypeToken<ArrayList<AerServer>>() {
                    }.getType();

            _servers = gson.fromJson(serversjson, t);
 
        } else {
            
            _servers = new ArrayList<AerServer>();
            
        }
        
    }

    /**
     * Returns the live list, so changes made through it are written on the next save.
     */
    public ArrayList<AerServer> allServers() {
        return _servers;
    }

    public void save() {

            String json = JsonHelper.getJSON(_servers);

             Aer.AerApp.prefs().setPref(AerPrefs.SERVERS, json);

    }

    void delete(AerServer s) {
        _servers.remove(s);
        save();
    }


}
