/*
 * Stores and loads Java-serializable objects in one named SharedPreferences file, encoding each
 * object as a Base64 string under its key. putObject serializes with ObjectOutputStream,
 * Base64-encodes and commits; getObject reverses both steps, so only values written by putObject
 * can be read back. exists and remove act on the whole file rather than on one key.
 */
package com.ralmenix.device_manager.androidapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * 设置的常用数据类型读写
 */
public class PreferenceStore {
	private String prefName;
	private Context context;
	
	public PreferenceStore(Context context, String prefName) {
		this.context = context;
		this.prefName = prefName;
	}
	
	
	public <T> T getObject(String key, Class<T> clazz) { 
        T result = null;
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
        if (preferences.contains(key)) {
            String productBase64 = preferences.getString(key, null); 
            byte[] raw = Base64.decode(productBase64, Base64.DEFAULT); 
            ByteArrayInputStream bais = new ByteArrayInputStream(raw); 
            ObjectInputStream ois = null;
            try { 
                ois = new ObjectInputStream(bais); 
                // The cast to T is unchecked; a stored object of another type fails only where the
                // caller uses the result, not here.
                result = (T) ois.readObject();
            } catch (StreamCorruptedException e) { 
                // Any read or deserialization failure is printed and the method returns null, the
                // same result as a missing key.
                e.printStackTrace(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            } catch (ClassNotFoundException e) { 
                e.printStackTrace(); 
            } finally {
                try { 
                    if(bais != null) bais.close(); 
                    if(ois != null) ois.close(); 
                } catch (IOException e) { 
                    e.printStackTrace(); 
                }
            }
        }
        return result; 
    }

    public void putObject(String key, Object object) { 
        SharedPreferences preferences = context.getSharedPreferences(prefName, 0);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
        ObjectOutputStream oos = null;
        try { 
            oos = new ObjectOutputStream(baos); 
            oos.writeObject(object); 
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = preferences.edit(); 
            editor.putString(key, objectVal);
            // commit writes synchronously before returning; an IOException during serialization is
            // thrown before the editor is touched, so the stored value stays unchanged.
            editor.commit();
        } catch (IOException e) { 
            e.printStackTrace(); 
        } finally { 
            try { 
                if (baos != null) 
                    baos.close();
                if (oos != null) 
                    oos.close();
            } catch (IOException e) {
                e.printStackTrace(); 
            }
        }
    }

    /** True when this preference file holds any entry. */
    public boolean exists() {
        return !context.getSharedPreferences(prefName, 0).getAll().isEmpty();
    }

    /** Removes every entry of this preference file. */
    public void remove() {
        context.getSharedPreferences(prefName, 0).edit().clear().commit();
    }
}
