/*
 * Builds a settings screen for the app's visual options from an XML resource and attaches a click
 * or change listener to each preference key. Switch listeners write the new boolean into the
 * default preferences from SPGet.DEF(). Those that affect the whole interface then ask
 * GlobalMethodsCoffee to restart; the others call checkDepency() to enable or disable related
 * entries. Click listeners open pickers or single-choice lists, and their handlers store an int or
 * a string and sometimes restart. Choosing an icon also switches five package components through
 * PackageManager so that one of them is enabled. The alertIcon and alertFirstStart fields keep the
 * open list dialog so its item handler can hide it.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.android.Global;
import com.renlaria.android.GlobalMethodsCoffee;
import com.renlaria.android.MenuListData;
import com.renlaria.android.R;
import com.renlaria.android.SPGet;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.coffeeexternal.DragListAdapter;
import com.renlaria.android.coffeeexternal.DragListView;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;
import com.renlaria.android.navigation.Navigate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CoffeeVisualFragment extends MaterialPreferenceToolbarFragment {

    /**
     * Assigned in selectFirstStart() between create() and show(), so its item handler can hide it.
     * It stays null until that dialog has been opened once.
     */
    AlertDialog alertFirstStart;
    /**
     * Assigned in iconChoise() before the dialog is shown, so the row handler always finds it set
     * when a row is tapped.
     */
    AlertDialog alertIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference tree must be inflated before any findPreference() call below or in
        // checkDepency(), because those lookups need the keys it declares.
        this.addPreferencesFromResource(R.xml.coffee_visual);
        // Sets the initial enabled states from the stored flags, before the user has changed
        // anything.
        checkDepency();

        findPreference("selectLangApp").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                selectLang(getActivity());
                return true;
            }
        });

        findPreference("RenlaRia_icon").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                iconChoise();
                return true;
            }
        });

        findPreference("menuListEdit").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                menuEdit(getActivity());
                return true;
            }
        });

        findPreference("delMenu").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Navigate.to (CoffeeMenuFragment.class, new Bundle(), getActivity());
                return true;
            }
        });

        findPreference("clearMenSett").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                clearSett(getActivity());
                return true;
            }
        });

        findPreference("colorNavBar").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Both branches store the new switch state under the same key with commit() and
                // then request a restart, so the new navigation bar colour takes effect.
                if (newValue.toString() == "false") {
                    SPGet.DEF().edit().putBoolean("colorNavBar", false).commit();
                    GlobalMethodsCoffee.callRestart(getActivity());
                } else {
                    SPGet.DEF().edit().putBoolean("colorNavBar", true).commit();
                    GlobalMethodsCoffee.callRestart(getActivity());
                }
                return true;
            }
        });

        // Below API 21 (Lollipop) this toggle is greyed out and its summary is replaced with a
        // notice, while its listener stays attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findPreference("colorNavBar").setEnabled(false);
            findPreference("colorNavBar").setSummary("Доступно только на Android Lollipop и выше");
        }

        findPreference("firstStart").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                selectFirstStart();
                return true;
            }
        });

        findPreference("showCount").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is written explicitly with commit() before checkDepency() runs, so the
                // enabled state of selectCount and fontCount follows the new value.
                if (newValue.toString() == "false") {
                    SPGet.DEF().edit().putBoolean("showCount", false).commit();
                } else {
                    SPGet.DEF().edit().putBoolean("showCount", true).commit();
                }
                checkDepency();
                return true;
            }
        });

        findPreference("selectCount").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Navigate.to (CoffeeCountFragment.class, new Bundle(), getActivity());
                return true;
            }
        });

        findPreference("fontCount").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                selectFontSize(getActivity());
                return true;
            }
        });

        // Html.fromHtml turns the bold tags into styled text for the summary.
        findPreference("warn").setSummary(Html.fromHtml("<center><b>Внимательно вчитывайтесь в описание, экспериментируйте и выберите то, что Вам нравится больше всего.</b></center>"));

        findPreference("jeremy").setSummary(Html.fromHtml("Он был VK Coffee версии 2.38 и многим полюбился. Похожий в официальной версии 3.6 но стабильнее. <b>Отлично работает на Android ниже Lollipop, но для Lollipop и выше статусбар не красится.</b>"));

        findPreference("jeremy").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Stores the flag and restarts. It also calls checkDepency() so the three gesture
                // options are enabled or disabled to match.
                if (newValue.toString() == "true") {
                    SPGet.DEF().edit().putBoolean("jeremy", true).commit();
                    GlobalMethodsCoffee.callRestart(getActivity());
                } else {
                    SPGet.DEF().edit().putBoolean("jeremy", false).commit();
                    GlobalMethodsCoffee.callRestart(getActivity());
                }
                checkDepency();
                return true;
            }
        });

        findPreference("normalSwipe").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // This setting needs a restart to apply, so it restarts the way the other
                // interface switches do.
                if (newValue.toString() == "true") {
                    SPGet.DEF().edit().putBoolean("normalSwipe", true).commit();
                    GlobalMethodsCoffee.callRestart(getActivity());
                } else {
                    SPGet.DEF().edit().putBoolean("normalSwipe", false).commit();
                    GlobalMethodsCoffee.callRestart(getActivity());
                }
                return true;
            }
        });

        findPreference("menuZone").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the stored flag and the dependency states change here; no restart is
                // requested.
                if (newValue.toString() == "true") {
                    SPGet.DEF().edit().putBoolean("menuZone", true).commit();
                } else {
                    SPGet.DEF().edit().putBoolean("menuZone", false).commit();
                }
                checkDepency();
                return true;
            }
        });

        findPreference("doubleTap").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Handled like menuZone: the flag is written, then checkDepency() re-evaluates
                // which gesture options stay enabled.
                if (newValue.toString() == "true") {
                    SPGet.DEF().edit().putBoolean("doubleTap", true).commit();
                } else {
                    SPGet.DEF().edit().putBoolean("doubleTap", false).commit();
                }
                checkDepency();
                return true;
            }
        });
    }

    private void selectFontSize(final Activity act) {
        // Maps the stored font size in the "Count" file (default 8) to a picker index: 8→0, 10→1,
        // 12→2, 14→3. Any other stored value leaves the index at 0, so the picker opens on "8".
        int item = 0;

        if(VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).getInt("font", 8) == 8){
            item = 0;
        }else if(VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).getInt("font", 8) == 10){
            item = 1;
        }else if(VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).getInt("font", 8) == 12){
            item = 2;
        }else if(VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).getInt("font", 8) == 14){
            item = 3;
        }

        ArrayList<String> options = new ArrayList<>();
        // acts runs parallel to options, index by index. The OK handler reads acts at the picker
        // index, so both lists must keep the same length and order.
        final ArrayList<String> acts = new ArrayList<>();
        options.add("8");
        acts.add("8");

        options.add("10");
        acts.add("10");

        options.add("12");
        acts.add("12");

        options.add("14");
        acts.add("14");

        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(act);
        builder.setTitle("Выберите размер шрифта");
        final NumberPicker numberPicker = new NumberPicker(act);
        // FOCUS_BLOCK_DESCENDANTS stops the picker's inner text field from taking focus, so the
        // wheel can only be scrolled and not typed into.
        numberPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMinValue(0);
        // Four entries give a value range of 0..3.
        numberPicker.setMaxValue(options.size() - 1);
        numberPicker.setValue(item);

        String[] items = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            items[i] = options.get(i);
        }
        // Shows the labels in place of the raw indexes 0..3.
        numberPicker.setDisplayedValues(items);
        builder.setView(numberPicker);

        // This is the only button in the dialog. Closing the dialog in any other way saves
        // nothing.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, a picker value of 2 reads acts[2] = "12" and stores 12 under
                // "font".
                int value = numberPicker.getValue();
                switch (acts.get(value)) {
                    case "8":
                        VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).edit().putInt("font", 8).commit();
                        break;

                    case "10":
                        VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).edit().putInt("font", 10).commit();
                        break;

                    case "12":
                        VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).edit().putInt("font", 12).commit();
                        break;

                    case "14":
                        VKApplication.context.getSharedPreferences("Count", Context.MODE_PRIVATE).edit().putInt("font", 14).commit();
                        break;
                }
            }
        });

        final AlertDialog ad = builder.create();

        ad.show();
    }

    private void checkDepency() {
        // The counter is treated as shown when the flag has never been written, so both dependent
        // entries start enabled.
        if (SPGet.DEF().getBoolean("showCount", true)) {
            findPreference("selectCount").setEnabled(true);
            findPreference("fontCount").setEnabled(true);
        } else {
            findPreference("fontCount").setEnabled(false);
            findPreference("selectCount").setEnabled(false);
        }

        // When "jeremy" is on, the three gesture options are disabled. Otherwise, if any gesture
        // option is on or the device is a tablet, "jeremy" is disabled and the gestures stay
        // enabled. For example, a phone with every flag off reaches the final branch and enables
        // all four.
        if (SPGet.DEF().getBoolean("jeremy", false)) {
            findPreference("jeremy").setEnabled(true);
            findPreference("doubleTap").setEnabled(false);
            findPreference("menuZone").setEnabled(false);
            findPreference("normalSwipe").setEnabled(false);
        } else if (SPGet.DEF().getBoolean("doubleTap", false) || SPGet.DEF().getBoolean("menuZone", false) || SPGet.DEF().getBoolean("normalSwipe", false) || Global.isTablet) {
            findPreference("jeremy").setEnabled(false);
            findPreference("doubleTap").setEnabled(true);
            findPreference("menuZone").setEnabled(true);
            findPreference("normalSwipe").setEnabled(true);
        } else if (SPGet.DEF().getBoolean("jeremy", false) && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findPreference("jeremy").setEnabled(true);
            findPreference("doubleTap").setEnabled(false);
            findPreference("menuZone").setEnabled(false);
            findPreference("normalSwipe").setEnabled(false);
        } else {
            findPreference("jeremy").setEnabled(true);
            findPreference("doubleTap").setEnabled(true);
            findPreference("menuZone").setEnabled(true);
            findPreference("normalSwipe").setEnabled(true);
        }
    }

    public void clearSett(final Activity act) {
        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(act);
        builder.setTitle("Внимание");
        builder.setMessage("Вы точно хотите сбросить настройки меню?")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the stored menu settings first, then does a strong restart so the
                        // menu is rebuilt from the cleared data.
                        MenuListData.clearSettingsMenu();
                        GlobalMethodsCoffee.callRestartStrong(act);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // пользователь отменил, просто закрываем окно
                    }
                });

        builder.create().show();
    }

    private void selectLang(final Activity act) {
        ArrayList<String> options = new ArrayList<>();
        final ArrayList<String> acts = new ArrayList<>();
        // As with the font picker, options holds the labels and acts holds the keys the OK handler
        // switches on, at matching indexes.
        options.add("English");
        acts.add("English");
        options.add("Русский");
        acts.add("Русский");
        options.add("Українська");
        acts.add("Українська");
        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(act);
        builder.setTitle("Выберите язык приложения");
        final NumberPicker numberPicker = new NumberPicker(act);
        numberPicker.setDescendantFocusability(android.widget.NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(options.size() - 1);
        // The device language is compared with "en" and "uk" by hash code. Any other language
        // opens the picker on Russian (index 1).
        if (Global.getDeviceLang().hashCode() == "en".hashCode()) {
            numberPicker.setValue(0);
        } else if (Global.getDeviceLang().hashCode() == "uk".hashCode()) {
            numberPicker.setValue(2);
        } else {
            numberPicker.setValue(1);
        }

        String[] items = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            items[i] = options.get(i);
        }
        numberPicker.setDisplayedValues(items);
        builder.setView(numberPicker);

        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                int value = numberPicker.getValue();
                // Russian restarts at once. English and Ukrainian first show selectAlertLang(),
                // and that dialog's OK button does the restart.
                switch (acts.get(value)) {
                    case "English":
                        SPGet.DEF().edit().putString("langApp", "en").commit();
                        selectAlertLang();
                        break;

                    case "Русский":
                        SPGet.DEF().edit().putString("langApp", "ru").commit();
                        GlobalMethodsCoffee.doRestart();
                        break;

                    case "Українська":
                        SPGet.DEF().edit().putString("langApp", "uk").commit();
                        selectAlertLang();
                        break;

                }
            }
        });

        final AlertDialog ad = builder.create();

        ad.show();
    }

    private void menuEdit(final Activity activity) {
        final Dialog listEdit = new Dialog(activity);
        // The no-title feature has to be requested before setContentView(). Once content is set,
        // window features can no longer be added.
        listEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.list_coffee, null);

        // Back or an outside tap cancels the dialog. Only when MenuListData reports moved
        // positions is the flag cleared and the app strong-restarted, so an unchanged menu causes
        // no restart.
        listEdit.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (MenuListData.changedPos()) {
                    MenuListData.clearChangedPos();
                    GlobalMethodsCoffee.callRestartStrong(activity);
                }
            }
        });


        listEdit.setContentView(dialoglayout);
        // The background colour is picked by the tablet flag, so it matches the drawer colour used
        // on that kind of device.
        dialoglayout.setBackgroundColor(activity.getResources().getColor(Global.isTablet ? R.color.drawer_bg_tablet : R.color.drawer_bg_phone));


        // The TreeMap copies the menu data and orders it by ascending integer key. The loop below
        // depends on that order.
        Map<Integer, String> map = new TreeMap<>(MenuListData.getList());
        ArrayList<String> list = new ArrayList<>();
        Set<Map.Entry<Integer, String>> set = map.entrySet();
        Iterator<Map.Entry<Integer, String>> iterator = set.iterator();

        while (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            // Each entry is inserted at the index given by its key. With sorted keys 0,1,2,… every
            // key equals the list's current size, so items are appended in order. A gap such as
            // keys 0,2 makes add(2, …) throw IndexOutOfBoundsException on a list of size 1.
            list.add(Integer.parseInt(entry.getKey().toString()), entry.getValue().toString());
        }

        final DragListView dragListView = (DragListView) dialoglayout.findViewById(R.id.list);


        // The adapter gets the labels in key order, and that order is the one the drag list shows.
        final DragListAdapter dragListAdapter = new DragListAdapter(activity, list);


        dragListView.setAdapter(dragListAdapter);

        listEdit.show();

        Window window = listEdit.getWindow();
        // setLayout is called after show() so that the wrap-content size applies to the window
        // that is already displayed.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    //Модификация DPI
    private void dpi() {
        // Holds the typed DPI value. Only this field's text is saved; the seek bar is not.
        final EditText DPI = new EditText(getActivity());
        DPI.setSingleLine();

        AlertDialog.Builder UI;
        UI = new AlertDialog.Builder(getActivity());
        UI.setTitle("UI Editor");

        final SeekBar seek = new SeekBar(getActivity());
        LinearLayout linear = new LinearLayout(getActivity());
        linear.setOrientation(LinearLayout.VERTICAL);
        final TextView text = new TextView(getActivity());
        text.setText("Пока вводите значение вручную, ползунок для тестов.");
        text.setPadding(10, 10, 10, 10);

        // The seek bar starts at 50 and only updates the label text while it moves. Its position
        // is never stored.
        seek.setProgress(50);
        SeekBar.OnSeekBarChangeListener yourSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBark, int progress, boolean fromUser) {
                text.setText("Test dialog, current value is: " + progress);
            }
        };
        seek.setOnSeekBarChangeListener(yourSeekBarListener);
        linear.addView(DPI);
        linear.addView(seek);
        linear.addView(text);

        DPI.setHint("DPI");

        UI.setView(linear);
        UI.setPositiveButton("Go", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Empty input skips the write, but the restart runs either way. Text that is not
                // an integer makes Integer.parseInt throw NumberFormatException before the
                // restart.
                if (DPI.getText().toString().length() != 0) {
                    VKApplication.context.getSharedPreferences("NewDeviceUI", Context.MODE_PRIVATE).edit().putInt("densityDpi", Integer.parseInt(DPI.getText().toString())).apply();
                }
                GlobalMethodsCoffee.callRestart(getActivity());
            }
        });
        UI.create().show();
    }

    public void selectAlertLang() {
        // Reached only from the English and Ukrainian choices in selectLang(). The restart waits
        // until OK is pressed.
        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
        builder.setTitle("Внимание");
        builder.setMessage("Элементы модификации VK Coffee останутся на русском языке")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GlobalMethodsCoffee.doRestart();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /** The rows of iconChoise(), in the order of the stored "iconChoice" values; SettingsFragment shows the same. */
    public static final CharSequence[] ICON_ITEMS = {"Стандарт", "Обычное имя и иконка мода", "Имя мода и обычная иконка", "VK Coffee", "VK Coffee Material"};

    /** The rows of selectFirstStart(), in the order of the stored "firstOpenApp" values; SettingsFragment shows the same. */
    public static final CharSequence[] FIRST_START_ITEMS = {"Профиль", "Новости", "Ответы", "Сообщения", "Группы", "Фотографии", "Аудиозаписи", "Закладки", "Настройки"};

    /**
     * These are the state values passed to setComponentEnabledSetting() when a component is
     * switched on or off.
     */
    public int enable = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    public int disable = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

    /**
     * Serves as both the package name and the class-name prefix for the five components that
     * iconChoiceInternal() switches.
     */
    public String pkg = "com.renlaria.android";

    /**
     * which follows the order of ICON_ITEMS. Each branch enables one of the five components and
     * disables the other four, so exactly one stays enabled. Values outside 0..4 change nothing,
     * but the toast is still shown. DONT_KILL_APP keeps the running process alive while component
     * states change.
     */
    private void iconChoiceInternal(int which) {
        if (which == 0) {
            //Стандарт
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".Standard"), enable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".defaultNameRenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaDefaultIcon"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaMaterial"), disable, PackageManager.DONT_KILL_APP);
        } else if (which == 1) {
            //Обычное имя и Иконка мод
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".Standard"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".defaultNameRenlaRia"), enable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaDefaultIcon"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaMaterial"), disable, PackageManager.DONT_KILL_APP);
        } else if (which == 2) {
            //Имя мод и обычная иконка
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".Standard"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".defaultNameRenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaDefaultIcon"), enable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaMaterial"), disable, PackageManager.DONT_KILL_APP);
        } else if (which == 3) {
            //Имя и иконка мод
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".Standard"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".defaultNameRenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaDefaultIcon"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRia"), enable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaMaterial"), disable, PackageManager.DONT_KILL_APP);
        } else if (which == 4) {
            //VK Coffee Material
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".Standard"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".defaultNameRenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaDefaultIcon"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRia"), disable, PackageManager.DONT_KILL_APP);
            getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(pkg, pkg + ".RenlaRiaMaterial"), enable, PackageManager.DONT_KILL_APP);
        }

        // The component change can take time to appear, so the user is told that a launcher
        // restart or a device reboot may be needed.
        Toast.makeText(getActivity(), "Возможно, понадобится перезапустить лаунчер вручную для результата. Если такой возможности нет, то перезагрузить устройство", Toast.LENGTH_LONG).show();
    }

    public void iconChoise() {
        // Defaults to 4, so the last row is checked when no choice has been stored yet.
        int item = SPGet.DEF().getInt("iconChoice", 4);

        CharSequence[] items = ICON_ITEMS;

        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
        builder.setTitle("Выберите подходящий вариант иконки");
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // The checked row is the stored choice. Tapping row n stores n, applies it through
        // iconChoiceInternal(n) and hides the dialog. For example, tapping the second row stores 1
        // and enables only the ".defaultNameRenlaRia" component.
        builder.setSingleChoiceItems(items, item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    SPGet.DEF().edit().putInt("iconChoice", 0).commit();
                    iconChoiceInternal(0);
                    alertIcon.hide();
                } else if (which == 1) {
                    SPGet.DEF().edit().putInt("iconChoice", 1).commit();
                    iconChoiceInternal(1);
                    alertIcon.hide();
                } else if (which == 2) {
                    SPGet.DEF().edit().putInt("iconChoice", 2).commit();
                    iconChoiceInternal(2);
                    alertIcon.hide();
                } else if (which == 3) {
                    SPGet.DEF().edit().putInt("iconChoice", 3).commit();
                    iconChoiceInternal(3);
                    alertIcon.hide();
                } else if (which == 4) {
                    SPGet.DEF().edit().putInt("iconChoice", 4).commit();
                    iconChoiceInternal(4);
                    alertIcon.hide();
                }

            }
        });
        // The field is set before show(), so alertIcon is never null when a row is tapped.
        alertIcon = builder.create();
        alertIcon.show();
    }

    public void selectFirstStart() {
        // Defaults to 1, so the second row is checked when nothing has been stored yet.
        int item = SPGet.DEF().getInt("firstOpenApp", 1);

        // The order of FIRST_START_ITEMS defines the stored values. Inserting or reordering entries
        // changes what saved indexes mean.
        CharSequence[] items = FIRST_START_ITEMS;

        VKAlertDialog.Builder builder = new VKAlertDialog.Builder(getActivity());
        builder.setTitle("Выберите подходящий раздел при открытии приложения");
        builder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Each of the nine rows stores its own index (0..8) under "firstOpenApp" and then hides
        // the dialog. Nothing happens to the index between the tap and the write.
        builder.setSingleChoiceItems(items, item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 0).commit();
                    alertFirstStart.hide();
                } else if (which == 1) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 1).commit();
                    alertFirstStart.hide();
                } else if (which == 2) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 2).commit();
                    alertFirstStart.hide();
                } else if (which == 3) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 3).commit();
                    alertFirstStart.hide();
                } else if (which == 4) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 4).commit();
                    alertFirstStart.hide();
                } else if (which == 5) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 5).commit();
                    alertFirstStart.hide();
                } else if (which == 6) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 6).commit();
                    alertFirstStart.hide();
                } else if (which == 7) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 7).commit();
                    alertFirstStart.hide();
                } else if (which == 8) {
                    SPGet.DEF().edit().putInt("firstOpenApp", 8).commit();
                    alertFirstStart.hide();
                }

            }
        });
        // Assigned before show() so that the row handler above can hide this dialog.
        alertFirstStart = builder.create();
        alertFirstStart.show();
    }
}
