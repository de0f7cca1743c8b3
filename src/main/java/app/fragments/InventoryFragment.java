/*
 * Loads the signed-in user's inventory from the server and shows it as three lists: skins, weapons
 * and cars. onViewCreated caches the views, wires both back actions and reads the session token,
 * and it queues an authorized GET only when a token exists. InventoryResponseListener later passes
 * the parsed JSON to bindInventory. bindInventory rebuilds each list from scratch in the cached
 * views and allows for missing keys and null views.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.h0_2;
import androidx.lifecycle.LifecycleOwner;

import app.launcher.callbacks.MessageBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.calbetia.roleplay.R;
import com.calbetia.roleplay.launcher.UserSession;
import com.calbetia.roleplay.CalbeTiaApplication;

import strings.ExitReasonFormatter;

import app.game.GameJoinUtils;

import app.listeners.ActionListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryFragment extends Fragment {
    /**
     * onViewCreated caches these views, and bindInventory and InventoryResponseListener read them.
     * Any of them is null if the layout lacks its id, so every use checks for null.
     */
    public TextView subtitleText;
    public TextView statusText;
    public LinearLayout skinsList;
    public LinearLayout weaponsList;
    public LinearLayout carsList;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_inventory, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The whole inventory screen is laid out right-to-left, whatever the device locale.
        view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        subtitleText = view.findViewById(R.id.txtInventorySubtitle);
        statusText = view.findViewById(R.id.txtInventoryStatus);
        skinsList = view.findViewById(R.id.listInventorySkins);
        weaponsList = view.findViewById(R.id.listInventoryWeapons);
        carsList = view.findViewById(R.id.listInventoryCars);

        View backButton = view.findViewById(R.id.btnInventoryBack);
        if (backButton != null) {
            backButton.setOnClickListener(new ActionListener(11, this));
        }

        // The back callback is tied to the view's lifecycle owner, so it is removed along with the
        // view and added again on the next onViewCreated.
        OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        if (lifecycleOwner == null) {
            throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner for " + this
                    + " when getView() is null i.e., before onCreateView() or after onDestroyView()");
        }
        dispatcher.addCallback(lifecycleOwner, new h0_2(1, this));

        // Without an activity there is no session or request queue, so nothing is loaded.
        if (getActivity() == null) return;

        String token = new UserSession(getActivity()).getToken();
        // A null or empty token means no one is signed in. The status line gets a message and no
        // request is sent.
        if (token == null || token.isEmpty()) {
            if (statusText != null) {
                statusText.setText("پێویستە بچیتە ژوورەوە");
            }
            return;
        }

        if (statusText != null) {
            statusText.setText("بارکردن…");
        }

        // The inventory address is made by replacing the login path suffix with the inventory
        // path. If the replacement leaves the string unchanged, a fixed inventory address is used
        // instead.
        String loginUrl = "https://launcher.example/api/auth/login";
        String inventoryUrl = loginUrl.replace("/api/auth/login", "/api/user/inventory");
        if (inventoryUrl.equals(loginUrl)) {
            inventoryUrl = "https://launcher.example/api/user/inventory";
        }
        // Two separate InventoryResponseListener instances are passed, one for the body and one
        // for errors.
        AuthorizedStringRequest request = new AuthorizedStringRequest(inventoryUrl, new InventoryResponseListener(this), new InventoryResponseListener(this), token);
        // The timeout is 20 seconds with zero retries and a backoff multiplier of 1, so a slow or
        // failed call reaches onErrorResponse after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        CalbeTiaApplication.requestQueue(getActivity()).add(request);
    }

    /**
     * Adds one small text row, used when a category is empty. requireContext throws if the
     * fragment is detached, so callers check getContext first.
     */
    public final void addPlaceholderRow(LinearLayout container, String text) {
        TextView textView = new TextView(requireContext());
        textView.setText(text);
        textView.setTextColor(-9342598);
        textView.setTextSize(12.0f);
        textView.setPadding(4, 4, 4, 12);
        container.addView(textView);
    }

    public final void bindInventory(JSONObject inventory) {
        // A missing username falls back to the empty string, which selects the generic subtitle
        // instead of the one that starts with the name.
        String username = inventory.optString("username", "");
        TextView subtitle = this.subtitleText;
        if (subtitle != null) {
            subtitle.setText(username.isEmpty() ? "پێستەکان، چەکەکان و ئۆتۆمبێلەکانت" : username.concat(" · پێست / چەک / ئۆتۆمبێل"));
        }

        JSONArray skins = inventory.optJSONArray("skins");
        JSONArray weapons = inventory.optJSONArray("weapons");
        JSONArray cars = inventory.optJSONArray("cars");
        // A missing array counts as 0, so the status line always shows three numbers. For example,
        // 2 skins, no weapons key and 1 car give 2, 0 and 1.
        int skinCount = skins != null ? skins.length() : 0;
        int weaponCount = weapons != null ? weapons.length() : 0;
        int carCount = cars != null ? cars.length() : 0;

        TextView status = this.statusText;
        if (status != null) {
            status.setText(skinCount + " پێست · " + weaponCount + " چەک · " + carCount + " ئۆتۆمبێل");
        }

        // Each section runs only when both its container and a context exist. Calling
        // removeAllViews first means a repeated bind replaces the rows instead of adding to them,
        // and an empty or missing array gives one placeholder row.
        if (this.skinsList != null && getContext() != null) {
            this.skinsList.removeAllViews();
            if (skins == null || skins.length() == 0) {
                addPlaceholderRow(this.skinsList, "هیچ پێستێکت نییە");
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (int index = 0; index < skins.length(); index++) {
                    // optJSONObject returns null for entries that are not objects, and those
                    // entries are skipped without a row.
                    JSONObject skin = skins.optJSONObject(index);
                    if (skin != null) {
                        // The row is inflated with attachToRoot false so the parent's layout
                        // params apply, then added explicitly at the end of the loop body.
                        View row = inflater.inflate(R.layout.item_inventory_row, this.skinsList, false);
                        TextView titleView = (TextView) row.findViewById(R.id.txtInventoryTitle);
                        TextView detailView = (TextView) row.findViewById(R.id.txtInventoryDetail);
                        ImageView thumbView = (ImageView) row.findViewById(R.id.imgInventoryThumb);
                        // Defaults keep a partial entry displayable: name falls back to a fixed
                        // label, kind to ped, current to false and id to 0.
                        String name = skin.optString("name", "Skin");
                        String kind = skin.optString("kind", "ped");
                        boolean current = skin.optBoolean("current", false);
                        int id = skin.optInt("id", 0);

                        if (titleView != null) {
                            titleView.setText(name);
                        }
                        if (detailView != null) {
                            // The kinds clothing and passport map to fixed labels. Any other kind,
                            // including the ped default, is formatted from the id; for example, id
                            // 7 goes through ExitReasonFormatter.format(7, "Ped skin #").
                            String detail = kind.equals("clothing") ? "Accessory" : kind.equals("passport") ? "Passport skin" : ExitReasonFormatter.format(id, "Ped skin #");
                            // Only an equipped skin gets the extra equipped text, joined to its
                            // detail by MessageBuilder.concat.
                            if (current) {
                                detail = MessageBuilder.concat("Equipped · ", detail);
                            }
                            detailView.setText(detail);
                        }

                        // The thumbnail is made visible and loaded only when toAbsoluteUrl gives a
                        // non-empty result. Rows without an image keep the layout's default
                        // visibility, and Glide.with(this) ties the load to this fragment's
                        // lifecycle.
                        String imageUrl = GameJoinUtils.toAbsoluteUrl(skin.optString("image", ""));
                        if (thumbView != null && imageUrl != null && !imageUrl.isEmpty()) {
                            thumbView.setVisibility(0);
                            Glide.with(this).load(imageUrl).into(thumbView);
                        }
                        this.skinsList.addView(row);
                    }
                }
            }
        }

        if (this.weaponsList != null && getContext() != null) {
            this.weaponsList.removeAllViews();
            if (weapons == null || weapons.length() == 0) {
                addPlaceholderRow(this.weaponsList, "هیچ چەکێکت نییە");
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (int index = 0; index < weapons.length(); index++) {
                    JSONObject weapon = weapons.optJSONObject(index);
                    if (weapon != null) {
                        View row = inflater.inflate(R.layout.item_inventory_row, this.weaponsList, false);
                        TextView titleView = (TextView) row.findViewById(R.id.txtInventoryTitle);
                        TextView detailView = (TextView) row.findViewById(R.id.txtInventoryDetail);
                        if (titleView != null) {
                            titleView.setText(weapon.optString("name", "چەک"));
                        }
                        if (detailView != null) {
                            // A slot of backpack selects the backpack label, and any other value,
                            // including the equipped default, selects the other label. For
                            // example, slot backpack with ammo 30 shows the backpack label
                            // followed by 30.
                            String slot = weapon.optString("slot", "equipped");
                            int ammo = weapon.optInt("ammo", 0);
                            detailView.setText((slot.equals("backpack") ? "باکپاک" : "لەسەر یاریزان") + " · فیشەک " + ammo);
                        }
                        this.weaponsList.addView(row);
                    }
                }
            }
        }

        if (this.carsList != null && getContext() != null) {
            this.carsList.removeAllViews();
            if (cars == null || cars.length() == 0) {
                addPlaceholderRow(this.carsList, "هیچ ئۆتۆمبێلێکت نییە");
            } else {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                for (int index = 0; index < cars.length(); index++) {
                    JSONObject car = cars.optJSONObject(index);
                    if (car != null) {
                        View row = inflater.inflate(R.layout.item_inventory_row, this.carsList, false);
                        TextView titleView = (TextView) row.findViewById(R.id.txtInventoryTitle);
                        TextView detailView = (TextView) row.findViewById(R.id.txtInventoryDetail);
                        ImageView thumbView = (ImageView) row.findViewById(R.id.imgInventoryThumb);
                        if (titleView != null) {
                            titleView.setText(car.optString("name", "ئۆتۆمبێل"));
                        }
                        if (detailView != null) {
                            // Missing fields default to plate None, model 0 and unlocked, and the
                            // locked suffix is added only when locked is true. For example,
                            // modelid 411 with plate AB12, unlocked, gives the model label, 411,
                            // the plate label and AB12 with no suffix.
                            String plate = car.optString("plate", "None");
                            int modelId = car.optInt("modelid", 0);
                            boolean locked = car.optBoolean("locked", false);
                            detailView.setText(new StringBuilder("مۆدێل ").append(modelId)
                                    .append(" · پلاک ").append(plate)
                                    .append(locked ? " · قفڵکراو" : "")
                                    .toString());
                        }

                        String imageUrl = GameJoinUtils.toAbsoluteUrl(car.optString("image", ""));
                        if (thumbView != null && imageUrl != null && !imageUrl.isEmpty()) {
                            thumbView.setVisibility(0);
                            Glide.with(this).load(imageUrl).into(thumbView);
                        }
                        this.carsList.addView(row);
                    }
                }
            }
        }
    }
}
