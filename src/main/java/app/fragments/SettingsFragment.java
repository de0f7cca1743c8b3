/*
 * Builds a settings screen with five panels (profile, general, chat, mods, links), and a nav bar
 * keeps exactly one of them visible. onCreateView inflates the layout and caches its views in
 * public fields. It then fills the nickname from the user session or from a settings.ini file
 * under the Documents folder, attaches listeners, starts the links fetch and binds UpdateService,
 * which onDestroyView unbinds. onResume reloads the profile and version row and copies stored
 * preferences into the switches and seek bars, so it relies on the views that onCreateView found.
 * The listener and task objects created here receive the fragment itself and can reach its public
 * fields and helpers, and iniSettings is shared between onCreateView and saveNickname.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.h0_2;

import com.android.volley.VolleyError;
import com.calbetia.roleplay.launcher.MainActivity;
import com.calbetia.roleplay.launcher.UpdateService;
import com.calbetia.roleplay.launcher.UserSession;

import app.listeners.NicknameWatcher;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.launcher.callbacks.UpdateServiceConnection;

import app.game.AsyncTaskRunner;
import app.game.GameJoinUtils;
import app.game.SocialLink;
import app.game.SocialLinks;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.handlers.OfflineClickHandler;

import org.ini4j.Wini;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {
    /**
     * Filled by findViewById in onCreateView. Any of these can be null if the layout lacks that
     * id, which is why most uses below check for null first.
     */
    public EditText nicknameInput;
    public SwitchCompat keyboardSwitch;
    public SwitchCompat voiceSwitch;
    public SwitchCompat fpsSwitch;
    public SeekBar messagesSeekBar;
    public TextView messagesCountText;
    public SeekBar fpsSeekBar;
    public TextView fpsCountText;
    public android.view.View reinstallCacheButton;
    public android.view.View profilePanel;
    public android.view.View generalPanel;
    public android.view.View chatPanel;
    public android.view.View modsPanel;
    public android.view.View linksPanel;
    public android.view.View navProfileButton;
    public android.view.View navGeneralButton;
    public android.view.View navChatButton;
    public android.view.View navModsButton;
    public android.view.View navLinksButton;
    public android.widget.ImageView avatarImage;
    public TextView emailText;
    public TextView statusText;
    public EditText usernameInput;
    public EditText currentPasswordInput;
    public EditText newPasswordInput;
    public EditText confirmPasswordInput;
    public android.view.View changeAvatarButton;
    public android.view.View saveUsernameButton;
    public android.view.View savePasswordButton;

    public android.view.View appVersionRow;

    public android.view.View discordButton;
    public android.view.View youtubeButton;
    public android.view.View websiteButton;
    public TextView discordUrlText;
    public TextView youtubeUrlText;
    public TextView websiteUrlText;

    /**
     * Parsed settings.ini. It stays null until onCreateView or saveNickname loads it, and once
     * set, saveNickname writes through this same object instead of parsing the file again.
     */
    public Wini iniSettings = null;
    /**
     * Static, so the path is resolved once when the class loads. settings.ini is looked for in its
     * SAMP subfolder.
     */
    public static final java.io.File calbetiaDir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOCUMENTS), "CalbeTia");
    /**
     * Holds the result of bindService, so onDestroyView calls unbindService only for a binding
     * that was made. It is cleared afterwards so a second teardown does not unbind again.
     */
    public boolean serviceBound = false;
    public final UpdateServiceConnection serviceConnection = new UpdateServiceConnection(2, this);

    public SettingsFragment() {
        new Messenger(new Handler());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, not only when the view is built, so session values are re-read and
        // a new update check starts each time the screen comes back.
        loadProfile();
        loadAppVersion();
        if (getActivity() != null) {
            // Only keyboardSwitch is null-checked. The voice and FPS switches, both seek bars and
            // both count labels are then used directly, so a layout with keyboard_switch must
            // contain all of them. The listeners from onCreateView are already attached, so
            // setChecked and setProgress below reach them whenever a value actually changes.
            if (keyboardSwitch != null) {
                GameJoinUtils.ensurePrefs(getActivity());
                // A missing key and a stored false both leave the switch off.
                keyboardSwitch.setChecked(GameJoinUtils.prefs.contains("ANDROID_KEYBOARD")
                        && GameJoinUtils.prefs.getBoolean("ANDROID_KEYBOARD", false));
                GameJoinUtils.ensurePrefs(getActivity());
                voiceSwitch.setChecked(GameJoinUtils.prefs.contains("VOICE")
                        && GameJoinUtils.prefs.getBoolean("VOICE", false));
                GameJoinUtils.ensurePrefs(getActivity());
                fpsSwitch.setChecked(GameJoinUtils.prefs.contains("FPS_DISPLAY")
                        && GameJoinUtils.prefs.getBoolean("FPS_DISPLAY", false));

                // Stored FPS limit -> seek bar step (30/60/90/120)
                GameJoinUtils.ensurePrefs(getActivity());
                int fpsLimit = GameJoinUtils.prefs.contains("FPS_LIMIT") ? GameJoinUtils.prefs.getInt("FPS_LIMIT", 0) : 0;
                // Only the four exact values move the bar. For example, a stored 45 keeps the
                // current step while the label reads 45.
                switch (fpsLimit) {
                    case 30: fpsSeekBar.setProgress(0); break;
                    case 60: fpsSeekBar.setProgress(1); break;
                    case 90: fpsSeekBar.setProgress(2); break;
                    case 120: fpsSeekBar.setProgress(3); break;
                }
                // 0, or a missing key, shows 60 in the label without moving the bar.
                fpsCountText.setText(String.valueOf(fpsLimit <= 0 ? 60 : fpsLimit));

                // Stored chat line count -> seek bar step (6/8/10/12)
                GameJoinUtils.ensurePrefs(getActivity());
                int messageCount = GameJoinUtils.prefs.contains("MESSAGE_COUNT") ? GameJoinUtils.prefs.getInt("MESSAGE_COUNT", 0) : 0;
                // Ranges are used, not exact matches: 7 or 8 give step 1, 9 or 10 give step 2,
                // anything above 10 gives step 3, and a missing key (0) gives step 0.
                if (messageCount <= 6) {
                    messagesSeekBar.setProgress(0);
                } else if (messageCount <= 8) {
                    messagesSeekBar.setProgress(1);
                } else if (messageCount <= 10) {
                    messagesSeekBar.setProgress(2);
                } else {
                    messagesSeekBar.setProgress(3);
                }
                // When no count is stored, the bar sits at step 0 while the label reads 8.
                messagesCountText.setText(String.valueOf(messageCount <= 0 ? 8 : messageCount));
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered with the fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new h0_2(2, this));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.calbetia.roleplay.R.layout.activity_settings, container, false);
        // Forces right-to-left layout on the whole inflated tree, whatever the device locale.
        view.setLayoutDirection(android.view.View.LAYOUT_DIRECTION_RTL);

        nicknameInput = view.findViewById(com.calbetia.roleplay.R.id.settings_nickname);
        keyboardSwitch = view.findViewById(com.calbetia.roleplay.R.id.keyboard_switch);
        fpsSwitch = view.findViewById(com.calbetia.roleplay.R.id.fps_switch);
        voiceSwitch = view.findViewById(com.calbetia.roleplay.R.id.voice_switch);
        messagesSeekBar = view.findViewById(com.calbetia.roleplay.R.id.messages_seekbar);
        messagesCountText = view.findViewById(com.calbetia.roleplay.R.id.messages_count);
        fpsSeekBar = view.findViewById(com.calbetia.roleplay.R.id.fps_seekbar);
        fpsCountText = view.findViewById(com.calbetia.roleplay.R.id.fps_count);
        reinstallCacheButton = view.findViewById(com.calbetia.roleplay.R.id.btn_reinstall_cache);
        profilePanel = view.findViewById(com.calbetia.roleplay.R.id.panelProfile);
        generalPanel = view.findViewById(com.calbetia.roleplay.R.id.panelGeneral);
        chatPanel = view.findViewById(com.calbetia.roleplay.R.id.panelChat);
        modsPanel = view.findViewById(com.calbetia.roleplay.R.id.panelMods);
        linksPanel = view.findViewById(com.calbetia.roleplay.R.id.panelLinks);
        navProfileButton = view.findViewById(com.calbetia.roleplay.R.id.navProfile);
        navGeneralButton = view.findViewById(com.calbetia.roleplay.R.id.navGeneral);
        navChatButton = view.findViewById(com.calbetia.roleplay.R.id.navChat);
        navModsButton = view.findViewById(com.calbetia.roleplay.R.id.navMods);
        navLinksButton = view.findViewById(com.calbetia.roleplay.R.id.navLinks);
        avatarImage = view.findViewById(com.calbetia.roleplay.R.id.imgProfileAvatar);
        emailText = view.findViewById(com.calbetia.roleplay.R.id.txtProfileEmail);
        statusText = view.findViewById(com.calbetia.roleplay.R.id.txtProfileStatus);
        usernameInput = view.findViewById(com.calbetia.roleplay.R.id.edtProfileUsername);
        currentPasswordInput = view.findViewById(com.calbetia.roleplay.R.id.edtCurrentPassword);
        newPasswordInput = view.findViewById(com.calbetia.roleplay.R.id.edtNewPassword);
        confirmPasswordInput = view.findViewById(com.calbetia.roleplay.R.id.edtConfirmPassword);
        changeAvatarButton = view.findViewById(com.calbetia.roleplay.R.id.btnChangeAvatar);
        saveUsernameButton = view.findViewById(com.calbetia.roleplay.R.id.btnSaveUsername);
        savePasswordButton = view.findViewById(com.calbetia.roleplay.R.id.btnSavePassword);

        discordButton = view.findViewById(com.calbetia.roleplay.R.id.btnLinkDiscord);
        youtubeButton = view.findViewById(com.calbetia.roleplay.R.id.btnLinkYoutube);
        websiteButton = view.findViewById(com.calbetia.roleplay.R.id.btnLinkWebsite);
        discordUrlText = view.findViewById(com.calbetia.roleplay.R.id.txtLinkDiscordUrl);
        youtubeUrlText = view.findViewById(com.calbetia.roleplay.R.id.txtLinkYoutubeUrl);
        websiteUrlText = view.findViewById(com.calbetia.roleplay.R.id.txtLinkWebsiteUrl);

        appVersionRow = view.findViewById(com.calbetia.roleplay.R.id.rowAppVersion);
        appVersionTitle = view.findViewById(com.calbetia.roleplay.R.id.txtAppVersionTitle);
        appVersionDetail = view.findViewById(com.calbetia.roleplay.R.id.txtAppVersionDetail);
        appVersionAction = view.findViewById(com.calbetia.roleplay.R.id.txtAppVersionAction);

        // The back button is optional in the layout. Like the other buttons, it gets a
        // SettingsClickHandler that is told apart by its integer argument.
        android.view.View backButton = view.findViewById(com.calbetia.roleplay.R.id.btnSettingsBack);
        if (backButton != null) {
            backButton.setOnClickListener(new SettingsClickHandler(this, 8));
        }

        // Each nav item passes the index that showPanel compares against its panel.
        if (navProfileButton != null) navProfileButton.setOnClickListener(v -> showPanel(0));
        if (navGeneralButton != null) navGeneralButton.setOnClickListener(v -> showPanel(1));
        if (navChatButton != null) navChatButton.setOnClickListener(v -> showPanel(2));
        if (navModsButton != null) navModsButton.setOnClickListener(v -> showPanel(3));
        if (navLinksButton != null) navLinksButton.setOnClickListener(v -> showPanel(4));

        // The profile panel is chosen on every fresh view, so the panel that was open before is
        // not restored when the view is recreated.
        showPanel(0);

        try {
            if (getActivity() != null && nicknameInput != null) {
                UserSession s = new UserSession(getActivity());
                String un = s.getUsername();
                // A real account name wins. A null, empty or "Guest" username leaves the field
                // alone here, and the cached ini name can fill it below.
                if (un != null && !un.isEmpty() && !"Guest".equals(un)) {
                    nicknameInput.setText(un);
                }

                // The ini file is read or written only if it already exists. It is never created
                // here.
                java.io.File iniFile = new java.io.File(calbetiaDir.getAbsolutePath() + "/SAMP/settings.ini");
                if (iniFile.exists()) {
                    iniSettings = new Wini(iniFile);
                    if (un != null && !un.isEmpty() && !"Guest".equals(un)) {
                        // The session name is written to [client] name and stored to disk at once,
                        // so the file matches the signed-in account.
                        iniSettings.put("client", "name", un);
                        iniSettings.store();
                    } else {
                        String cachedNick = iniSettings.get("client", "name");
                        if (cachedNick != null && !cachedNick.isEmpty()) {
                            nicknameInput.setText(cachedNick);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException from parsing or storing the ini is caught. The view is still
            // returned, keeping whatever nickname was set before the failure.
            e.printStackTrace();
        }

        if (getActivity() != null) {
            MainActivity.hideKeyboard(getActivity());
        }

        if (nicknameInput != null) {
            // Attached after the field is prefilled, so the setText calls above never reach the
            // watcher.
            nicknameInput.addTextChangedListener(new NicknameWatcher(4, this));
        }

        if (keyboardSwitch != null) {
            keyboardSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(0, this));
        }

        if (voiceSwitch != null) {
            voiceSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(1, this));
        }

        if (fpsSwitch != null) {
            fpsSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(2, this));
        }

        if (messagesSeekBar != null) {
            messagesSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 0));
        }

        if (reinstallCacheButton != null) {
            reinstallCacheButton.setOnClickListener(new SettingsClickHandler(this, 9));
        }

        if (fpsSeekBar != null) {
            fpsSeekBar.setOnSeekBarChangeListener(new SettingsSeekBarListener(this, 1));
        }

        // onResume calls loadProfile too, and it follows onCreateView when the screen first shows.
        loadProfile();

        if (changeAvatarButton != null) {
            changeAvatarButton.setOnClickListener(new SettingsClickHandler(this, 10));
        }

        if (saveUsernameButton != null) {
            saveUsernameButton.setOnClickListener(new SettingsClickHandler(this, 0));
        }

        if (savePasswordButton != null) {
            savePasswordButton.setOnClickListener(new SettingsClickHandler(this, 1));
        }

        if (appVersionRow != null) {
            appVersionRow.setOnClickListener(new SettingsClickHandler(this, 7));
        }

        // onResume also calls loadAppVersion, so each resume starts another check thread.
        loadAppVersion();

        if (getActivity() != null) {
            loadLinks(getActivity());
        }

        if (getActivity() != null) {
            // BIND_AUTO_CREATE starts the service if it is not already running. The binding lasts
            // until onDestroyView.
            Intent serviceIntent = new Intent(getActivity(), UpdateService.class);
            serviceBound = getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        return view;
    }

    /**
     * Turns a Volley failure into a message for the user. If there is a response body, it is
     * parsed as JSON and its "error" field is returned, or a fixed fallback if that field is
     * absent. No response, no body, or a body that is not JSON (an HTML error page makes
     * JSONObject throw) falls through to a second fixed message. The body bytes are decoded with
     * the platform default charset.
     */
    public static String describeError(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                String json = new String(error.networkResponse.data).trim();
                JSONObject obj = new JSONObject(json);
                return obj.optString("error", "داواکاری سەرکەوتوو نەبوو");
            }
        } catch (Exception e) {
        }
        return "هەڵەی تۆڕ";
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The activity is still attached at this stage, and unbinding through it pairs with the
        // bind made in onCreateView.
        if (serviceBound && getActivity() != null) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void loadLinks(Context context) {
        ProfileErrorListener callback = new ProfileErrorListener(this, 1);

        // Always fetch the links again when the screen is built
        SocialLinks.loaded = false;
        if (SocialLinks.loaded) {
            callback.setupSocialLinks();
        } else {
            Context applicationContext = context.getApplicationContext();
            // The fetch runs on the shared SocialLinks executor with the application context, so
            // the task holds no reference to the activity. The callback object is handed to the
            // task.
            SocialLinks.executor.execute(new AsyncTaskRunner(applicationContext, 0, callback));
        }
    }

    /**
     * A null button is ignored. A null or empty list dims the button to 45% opacity, sets a
     * placeholder label and installs an offline handler carrying item. Otherwise the button
     * returns to full opacity and its click listener gets the whole list plus the first entry.
     */
    public final void bindServerRow(android.view.View button, TextView urlText, String item, List<SocialLink> servers) {
        if (button == null) return;
        if (servers == null || servers.isEmpty()) {
            if (urlText != null) urlText.setText("دانەنراوە");
            button.setAlpha(0.45f);
            button.setOnClickListener(new OfflineClickHandler(this, 2, item));
            return;
        }
        button.setAlpha(1f);
        SocialLink first = servers.get(0);
        if (urlText != null) {
            // One link shows its title. Several show their count, so three links show "3 "
            // followed by the suffix word.
            urlText.setText(servers.size() == 1 ? first.title : (servers.size() + " بەستەر"));
        }
        button.setOnClickListener(new AccountPickerClickListener(this, servers, first, item));
    }

    public final void openUrl(String url) {
        // url must be non-null. Blank or whitespace-only input only shows a toast.
        if (url.trim().isEmpty()) {
            Toast.makeText(getActivity(), "بەستەر بەردەست نییە", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url.trim()));
            // NEW_TASK lets the viewer open in its own task.
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure here, such as no installed app able to handle the URI, ends in a toast
            // instead of a crash.
            Toast.makeText(getActivity(), "نەتوانرا بەستەر بکرێتەوە", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Assigned in onCreateView with the other views and declared here beside the method that fills
     * them.
     */
    public TextView appVersionTitle, appVersionDetail, appVersionAction;

    /**
     * Does nothing while detached. Otherwise it shows the installed version in the title and puts
     * placeholder text on the detail and action views. It then starts a background thread running
     * the update-check task, which gets both the version name and the version code.
     */
    public final void loadAppVersion() {
        if (getActivity() == null) return;
        Context context = getActivity();
        int versionCode = 0;
        String versionName = "?";
        if (context != null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // An empty versionName falls back to the versionCode as text. A failed lookup
                // leaves the name as "?".
                if (packageInfo.versionName != null && !packageInfo.versionName.isEmpty()) {
                    versionName = packageInfo.versionName;
                } else {
                    versionName = String.valueOf(packageInfo.versionCode);
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        Context codeContext = getActivity();
        try {
            // The code is looked up separately. A failed lookup leaves it at 0.
            versionCode = codeContext.getPackageManager().getPackageInfo(codeContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (appVersionTitle != null) appVersionTitle.setText("وەشانی ئەپ  ·  v" + versionName);
        if (appVersionDetail != null) appVersionDetail.setText("پشکنینی نوێکردنەوە…");
        if (appVersionAction != null) {
            appVersionAction.setText("…");
            // Same colour as the inactive nav tint in styleNavItem.
            appVersionAction.setTextColor(0xFFA1A1AA);
        }

        new java.lang.Thread(new com.nvidia.devtech.AppUpdateCheckTask(this, versionName, versionCode)).start();
    }

    /**
     * Thin public pass-throughs. getHostActivity and getHostContext return null once the fragment
     * is detached.
     */
    public final FragmentActivity getHostActivity() {
        return getActivity();
    }

    public final Context getHostContext() {
        return getContext();
    }

    public final void launchIntent(Intent intent) {
        startActivity(intent);
    }

    /**
     * True only while the fragment is added to an activity.
     */
    public final boolean isFragmentReady() {
        return isAdded();
    }

    /**
     * Makes the status line visible and colours it by outcome, with one colour for success and
     * another for failure. Without a status view nothing happens.
     */
    public final void showProfileStatus(String message, boolean success) {
        if (statusText == null) return;
        statusText.setVisibility(android.view.View.VISIBLE);
        statusText.setText(message);
        statusText.setTextColor(success ? 0xFF86EFAC : 0xFFFCA5A5);
    }

    public final void loadProfile() {
        if (getActivity() == null) return;
        UserSession session = new UserSession(getActivity());
        // A null username leaves the field empty.
        if (usernameInput != null) usernameInput.setText(session.getUsername());
        if (emailText != null) {
            String email = session.getEmail();
            emailText.setText(email != null && !email.isEmpty() ? email : "ئیمەیڵ نییە");
        }
        if (avatarImage != null) {
            // The stored avatar path goes through GameJoinUtils.toAbsoluteUrl. An empty result
            // skips loading, so any image already shown stays.
            String url = GameJoinUtils.toAbsoluteUrl(session.getAvatarUrl());
            if (url != null && !url.isEmpty()) {
                // Glide.with(this) ties the request to the fragment's lifecycle, so it is paused
                // and cleared along with the fragment. CircleCrop crops the image to a circle.
                Glide.with(this)
                        .load(url)
                        .transform(new CircleCrop())
                        .into(avatarImage);
            }
        }
    }

    /**
     * Index 0 to 4 selects profile, general, chat, mods or links, and every other panel is set
     * GONE. An index outside that range hides all five panels and marks no nav item active.
     */
    public final void showPanel(int index) {
        if (profilePanel != null) profilePanel.setVisibility(index == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (generalPanel != null) generalPanel.setVisibility(index == 1 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (chatPanel != null) chatPanel.setVisibility(index == 2 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (modsPanel != null) modsPanel.setVisibility(index == 3 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (linksPanel != null) linksPanel.setVisibility(index == 4 ? android.view.View.VISIBLE : android.view.View.GONE);

        styleNavItem(navProfileButton, index == 0);
        styleNavItem(navGeneralButton, index == 1);
        styleNavItem(navChatButton, index == 2);
        styleNavItem(navModsButton, index == 3);
        styleNavItem(navLinksButton, index == 4);
    }

    /**
     * Swaps the background between active and inactive drawables and tints the item's direct
     * TextView and ImageView children. Deeper descendants are not reached, and a view that is not
     * a group only gets the background.
     */
    public static void styleNavItem(android.view.View navItem, boolean active) {
        if (navItem == null) return;
        navItem.setBackgroundResource(active
                ? com.calbetia.roleplay.R.drawable.nav_item_bg_active
                : com.calbetia.roleplay.R.drawable.nav_item_bg_inactive);

        int tint = active ? 0xFFFFFFFF : 0xFFA1A1AA;

        if (navItem instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) navItem;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View child = group.getChildAt(i);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(tint);
                } else if (child instanceof android.widget.ImageView) {
                    ((android.widget.ImageView) child).setColorFilter(tint);
                }
            }
        }
    }

    /**
     * Writes nick into [client] name only when settings.ini already exists. It reuses iniSettings
     * if onCreateView loaded it and parses the file otherwise. Every exception is swallowed, so a
     * missing file or a failed write leaves the name unsaved without any message.
     */
    public final void saveNickname(String nick) {
        try {
            java.io.File iniFile = new java.io.File(calbetiaDir.getAbsolutePath() + "/SAMP/settings.ini");
            if (iniFile.exists()) {
                if (iniSettings == null) {
                    iniSettings = new Wini(iniFile);
                }
                iniSettings.put("client", "name", nick);
                iniSettings.store();
            }
        } catch (Exception e) {
        }
    }
}
