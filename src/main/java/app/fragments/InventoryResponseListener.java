/*
 * Receives the result of the inventory request and updates the InventoryFragment it holds. Both
 * callbacks do nothing once the fragment is no longer added, so a late response never touches a
 * detached screen.
 */
package app.fragments;

import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public final class InventoryResponseListener implements Response.Listener, Response.ErrorListener {
    public final InventoryFragment fragment;

    public InventoryResponseListener(InventoryFragment inventoryFragment) {
        this.fragment = inventoryFragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        InventoryFragment inventoryFragment = this.fragment;
        if (inventoryFragment.isAdded()) {
            TextView textView = inventoryFragment.statusText;
            if (textView != null) {
                textView.setText("هەڵەی تۆڕ");
            }
            Toast.makeText(inventoryFragment.getActivity(), "نەتوانرا کۆگا بار بکرێت", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResponse(Object obj) {
        // StringRequest delivers the body as a String, and whitespace at both ends is trimmed
        // before parsing.
        String body = (String) obj;
        InventoryFragment inventoryFragment = this.fragment;
        if (inventoryFragment.isAdded()) {
            try {
                JSONObject json = new JSONObject(body.trim());
                // The inventory is bound unless success is false and an error key exists.
                // {"success":false,"error":"x"} shows x, while {"success":false} alone is still
                // bound.
                if (json.optBoolean("success", true) || !json.has("error")) {
                    inventoryFragment.bindInventory(json);
                } else {
                    TextView textView = inventoryFragment.statusText;
                    if (textView != null) {
                        textView.setText(json.optString("error", "بارکردن سەرکەوتوو نەبوو"));
                    }
                }
            } catch (Exception unused) {
                TextView textView2 = inventoryFragment.statusText;
                if (textView2 != null) {
                    textView2.setText("وەڵامی سێرڤەر هەڵەیە");
                }
            }
        }
    }
}
