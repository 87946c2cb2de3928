/*
 * Gson-mapped result holding a status code, a message and a list of text results, with a static
 * parser that turns a JSON string into this model.
 */
package quan.ming.du.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ToTextModel {

    private int code;
    private String message;
    /**
     * The field name matches the JSON key, since Gson maps fields by name by default.
     */
    private ArrayList<ResultModel> flash_result;

    public static ToTextModel getGsonModel(String json) {

        // An empty string returns null before Gson is created; any exception while parsing is
        // printed and also yields null.
        if (json.isEmpty()) return null;
        ToTextModel gsonModel = null;

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ToTextModel>() {
            }.getType();
            gsonModel = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gsonModel;

    }

    public int getCode() {
        return code;
    }

    public ArrayList<ResultModel> getFlash_result() {
        return flash_result;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFlash_result(ArrayList<ResultModel> flash_result) {
        this.flash_result = flash_result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static so Gson can create it without an outer instance; each item carries one text string.
     */
    public static class ResultModel {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }


}
