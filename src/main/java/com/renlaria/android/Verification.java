/*
 * Fetches two text lists from a verification endpoint on a background thread as soon as an
 * instance is built, and saves them in the app's default shared preferences. The constructor
 * builds the base URL and starts the task; doInBackground reads the HELPERS list into the value it
 * returns and the DONATERS list into the task field res; onPostExecute then stores both.
 */
package com.renlaria.android;

import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Verification {

    /**
     * Base URL ending in "req=", so each request only appends the list name.
     */
    private String urlH;

    Verification() {
        urlH = GlobalVarsCoffee.HOST_VER + "verification.php?req=";
        WHO_WATCHING_THIS_CODE_FUCK_YOURSELF___I_FIND_YOU_AND_WILL_KILLING_VERY_SLOW();
    }

    public void WHO_WATCHING_THIS_CODE_FUCK_YOURSELF___I_FIND_YOU_AND_WILL_KILLING_VERY_SLOW() {
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queuing it behind
        // them.
        new Go().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Loads the helpers and donaters lists and stores them in the default preferences.
    public class Go extends AsyncTask<String, Void, String> {

        /**
         * Carries the DONATERS text to onPostExecute, because doInBackground can return only one
         * value.
         */
        private String res = "";

        @Override
        protected String doInBackground(String... sUrl) {
            String go = "";
            // If this request fails, go keeps whatever lines were already read, possibly none, and
            // the DONATERS request still runs.
            try {
                URL url = new URL(urlH + "HELPERS");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader bufficReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String tmp;
                while((tmp=bufficReader.readLine())!=null)
                {
                    // Line breaks are dropped, so lines "a" and "b" become "ab".
                    go += tmp;
                }
                bufficReader.close();
            } catch (final IOException e) {

            }
            catch (final Exception e) {
                System.err.println( e );
            }

            try {
                URL url = new URL(urlH + "DONATERS");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                BufferedReader bufficReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String tmp;
                while((tmp=bufficReader.readLine())!=null)
                {
                    res += tmp;
                }
                bufficReader.close();
            } catch (final IOException e) {

            }
            catch (final Exception e) {
                System.err.println( e );
            }
            return go;
        }

        @Override
        protected void onPostExecute(String go) {
            System.out.println(go);
            // commit writes synchronously on the main thread.
            PreferenceManager.getDefaultSharedPreferences(VKApplication.context)
            .edit()
            .putString("HELPERS", go)
            .putString("DONATERS", res)
            .commit();
        }
    }
}
