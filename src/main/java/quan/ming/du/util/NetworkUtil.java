/*
 * Reports whether a Wi-Fi or mobile network is connected, and builds the list of picture
 * categories. Each category is a PicTypeModel made from two strings, the second of which is a
 * .json file name or empty.
 */
package quan.ming.du.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import quan.ming.du.entity.PicTypeModel;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device is reported as offline.
        if (manager == null) return false;
        NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (NetworkInfo info : networkInfos) {
                // Returns true on the first entry that is both connected and of Wi-Fi or mobile
                // type. Connected networks of any other type leave the result false.
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static List<PicTypeModel> getPicTypes() {
        // Each call returns a new list of 14 entries in a fixed order, so callers that pick
        // entries by position depend on that order.
        List<PicTypeModel> list = new ArrayList<>();
        PicTypeModel ptm = new PicTypeModel("","aiqing.json");
        list.add(ptm);
        ptm = new PicTypeModel("","chuangyi.json");
        list.add(ptm);
        ptm = new PicTypeModel("","dongman.json");
        list.add(ptm);
        ptm = new PicTypeModel("","dongwu.json");
        list.add(ptm);
        ptm = new PicTypeModel("","fengjing.json");
        list.add(ptm);
        ptm = new PicTypeModel("","");
        list.add(ptm);
        ptm = new PicTypeModel("","keai.json");
        list.add(ptm);
        ptm = new PicTypeModel("","meishi.json");
        list.add(ptm);
        ptm = new PicTypeModel("","mingxing.json");
        list.add(ptm);
        ptm = new PicTypeModel("","qiche.json");
        list.add(ptm);
        ptm = new PicTypeModel("","");
        list.add(ptm);
        ptm = new PicTypeModel("","yingshi.json");
        list.add(ptm);
        ptm = new PicTypeModel("","");
        list.add(ptm);
        ptm = new PicTypeModel("","");
        list.add(ptm);
        return list;
    }
}
