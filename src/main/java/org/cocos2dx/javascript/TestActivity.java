/*
 * Reads the launching URI, stores its token query parameter in the static token field, logs the
 * URI's parts with the token masked, and then always starts AppActivity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class TestActivity extends Activity{
    /**
     * Holds the last token read; it becomes null when a launching URI has no token parameter and
     * stays unchanged when there is no URI.
     */
    public static String token="";
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(getIntent()!=null){
            Uri uri=getIntent().getData();
            if(uri!=null){
                final String dataString=uri.toString();
                String authority = uri.getAuthority();
                String scheme = uri.getScheme();
                String host = uri.getHost();
                int port = uri.getPort();
                String path = uri.getPath();
                String query = uri.getQuery();
                String tokenParameter = uri.getQueryParameter("token");

                // Built from the parsed parts and logged only through redact; for example, token
                // "abc" with query "token=abc&x=1" is logged as "token=***&x=1".
                String redirectUrl = scheme + "://" + host + ":" + port + "/" + path+ "?" + query;

                Log.i("getIntent",redact(dataString,tokenParameter));
                Log.i("getIntent",authority==null?"0":authority);
                Log.i("getIntent",scheme==null?"0":scheme);
                Log.i("getIntent",host==null?"0":host);
                Log.i("getIntent",path==null?"0":path);
                Log.i("getIntent",query==null?"0":redact(query,tokenParameter));
                Log.i("getIntent",tokenParameter==null?"0":"***");
                Log.i("getIntent",redact(redirectUrl,tokenParameter));
                token=tokenParameter;

            }
        }
        Intent intent=new Intent(this,AppActivity.class);
        startActivity(intent);
    }

    // Keeps the token value out of the log output
    private static String redact(String text, String secret){
        // An empty secret is returned unmasked because replace with an empty target would insert
        // *** between every character.
        if(text==null||secret==null||secret.isEmpty()){
            return text;
        }
        // The encoded form is masked too, since the raw URI text may carry the token
        // percent-encoded.
        return text.replace(secret,"***").replace(Uri.encode(secret),"***");
    }

}
