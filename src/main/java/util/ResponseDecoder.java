/*
 * Turns a server answer into a model object: decode decrypts enMsg with the request key through
 * CryptoUtil and hands the text to fromJson, which builds the model with its no-argument
 * constructor and copies each JSON key into the public field of that name.
 */
package util;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

/**
 * Reads the server's answers: decrypts enMsg with the request key and fills the public fields of
 * a model from the JSON (text and whole-number fields).
 */
public class ResponseDecoder {

    private static final ResponseDecoder INSTANCE = new ResponseDecoder();

    public static ResponseDecoder getInstance() {
        return INSTANCE;
    }

    public <T> T decode(String enMsg, Class<T> type, String key) throws Exception {
        return fromJson(CryptoUtil.aesDecrypt(enMsg, key), type);
    }

    public static <T> T fromJson(String json, Class<T> type) throws Exception {
        JSONObject obj = new JSONObject(json);
        T target = type.getDeclaredConstructor().newInstance();
        for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Field field;
            try {
                field = type.getField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            // Unknown keys, static fields and JSON nulls are skipped and keep the constructor's
            // value; fields that are neither String nor int are left alone.
            if (Modifier.isStatic(field.getModifiers()) || obj.isNull(name)) {
                continue;
            }
            if (field.getType() == String.class) {
                field.set(target, obj.getString(name));
            } else if (field.getType() == int.class) {
                field.setInt(target, obj.getInt(name));
            }
        }
        return target;
    }
}
