/*
 * Builds the about screen from the coffee_about preference XML and gives each entry an HTML
 * summary, produced by a private string method and rendered with Html.fromHtml. It also attaches
 * click listeners that open ProfileFragment for fixed or looked-up ids, WikiViewFragment pages by
 * oid and pid, ListDon with a boolean flag, or CoffeeReqFragment. Every listener returns true so
 * the click counts as handled, and onCreateView paints the root view white.
 */
package com.renlaria.android.fragments.settingscoffee;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlaria.android.OnlineData;
import com.renlaria.android.R;
import com.renlaria.android.fragments.MaterialPreferenceToolbarFragment;
import com.renlaria.android.fragments.ProfileFragment;
import com.renlaria.android.fragments.WikiViewFragment;
import com.renlaria.android.navigation.Navigate;

public class CoffeeAboutFragment extends MaterialPreferenceToolbarFragment{




	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The XML must be inflated before any findPreference call, because the lookups only find
		// preferences it has added.
		addPreferencesFromResource(R.xml.coffee_about);

		// Each key must exist in the XML; otherwise findPreference returns null and the setSummary
		// call that follows throws a NullPointerException.
		Preference infCoffee = findPreference("infCoffee");
		infCoffee.setSummary(Html.fromHtml(infCoffee()));
		Preference goOPERATOR = findPreference("goOPERATOR");
		goOPERATOR.setSummary(Html.fromHtml(goOPERATOR()));
		Preference donateInfo = findPreference("donateInfo");
		donateInfo.setSummary(Html.fromHtml(donateInfo()));
		// The lookup key differs from the variable and method name, so renaming either side
		// requires checking the key in the XML.
		Preference goFAQ = findPreference("goFUCKYOU");
		goFAQ.setSummary(Html.fromHtml(goFAQ()));
		Preference goPowerModif = findPreference("goPowerModif");
		goPowerModif.setSummary(Html.fromHtml(goPowerModif()));
		Preference goAPIdog = findPreference("goAPIdog");
		goAPIdog.setSummary(Html.fromHtml(goAPIdog()));
		goAPIdog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				Bundle args=new Bundle();
				// The profile id is read from OnlineData on each click rather than fixed when the
				// screen is created.
				args.putInt("id", OnlineData.APIdogGetID());
				Navigate.to(ProfileFragment.class, args, getActivity());
				return true;
			}
		});
		Preference pubCoffee = findPreference("pubCoffee");
		pubCoffee.setSummary(Html.fromHtml(pubCoffee()));

		pubCoffee.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				Bundle args=new Bundle();
				// A negative id, the same value the wiki entries below use as oid.
				args.putInt("id", -78466802);
				Navigate.to(ProfileFragment.class, args, getActivity());
				return true;
			}
		});
		goOPERATOR.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				Bundle args=new Bundle();
				args.putInt("id", 70312040);
				Navigate.to(ProfileFragment.class, args, getActivity());
				return true;
			}
		});
		goFAQ.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){

				Bundle args=new Bundle();
				args.putInt("oid", -78466802);
				// Same oid and pid as CoffeeAboutFaqListener; only pid differs from the entry
				// below.
				args.putInt("pid", 51666423);
				Navigate.to(WikiViewFragment.class, args, getActivity());

				return true;
			}
		});
		goPowerModif.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){

				Bundle args=new Bundle();
				args.putInt("oid", -78466802);
				args.putInt("pid", 51666419);
				Navigate.to(WikiViewFragment.class, args, getActivity());

				return true;
			}
		});
		Preference allDon = findPreference("allDon");
		allDon.setSummary(Html.fromHtml(allDon()));
		allDon.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				Bundle args=new Bundle();
				// The allDon and thnk entries open the same ListDon screen and differ only in this
				// flag: true here, false below.
				args.putBoolean("don", true);
				Navigate.to(ListDon.class, args, getActivity());

				return true;
			}
		});
		Preference thnk = findPreference("thnk");
		thnk.setSummary(Html.fromHtml(thnk()));

		thnk.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference){
				Bundle args=new Bundle();
				args.putBoolean("don", false);
				Navigate.to(ListDon.class, args, getActivity());

				return true;
			}
		});
		// Uses the donateInfo key again, so this is the entry whose summary was set earlier; its
		// listener is only attached here.
		Preference donate = findPreference("donateInfo");

		donate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Bundle args=new Bundle();
				// The bundle stays empty, so CoffeeReqFragment receives no arguments.
				Navigate.to(CoffeeReqFragment.class, args, getActivity());

				return true;
			}
		});
	}
	/**
	 * Summary builders return fixed HTML. Most pair a bold title with an italic line across a
	 * <br>, which Html.fromHtml in onCreate turns into styled text.
	 */
	private String pubCoffee(){
		String str = "<b>VK Coffee</b><br><i>Официальное сообщество модификации</i>";
		return str;
	}
	private String allDon(){
		String str = "<i>Огромная благодарность выражается людям, которые оказали существенную финансовую поддержку, без которой в современных реалиях очень тяжело.</i><br><b>Нажмите для просмотра списка меценатов</b>";
		return str;
	}
	private String thnk(){
		String str = "<i>Безумная благодарность выражается людям, которые помогли хорошими советами, хорошими идеями, кусочками кода или оказали необходимую поддержку.</i><br><b>Нажмите для просмотра списка</b>";
		return str;
	}
	private String goPowerModif(){
		String str = "<b>Возможности модификации</b><br><i>Перечень возможностей модификации</i>";
		return str;
	}
	private String goFAQ(){
		String str = "<b>FAQ модификации</b><br><i>Часто задаваемые вопросы и ответы на них</i>";
		return str;
	}
	private String donateInfo(){
		String str = "<b>Поддержать проект</b><br><i>Информация для тех, кто желает, дабы проект развивался</i>";
		return str;
	}
	private String goAPIdog(){
		String str = "<b>APIdog</b><br><i>Сайт с расширенными возможностями VK ;)</i>";
		return str;
	}
	private String goOPERATOR(){
		String str = "<b>Иван Иванов <i>(DEV_000)</i></b><br><i>Автор и разработчик VK Coffee<br>Студент :)</i>";
		return str;
	}
	private String infCoffee(){
		// Unlike the others, this summary has no <br>, so the title and description run on one
		// line.
		String str = "<b>VK Coffee</b><i> - это модификация официального приложения VK, которая порадует вас дополнительным функционалом и стабильной работой. В обличии официального клиента Вы обретаете дополнительные возможности, полезные функции и прочее, чего точно не будет в официальном клиенте.</i>";
		return str;
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view=super.onCreateView(inflater, container, savedInstanceState);
		// Sets a white background on the view returned by the parent, whatever its theme would
		// give.
		view.setBackgroundColor(Color.WHITE);

		return view;
	}

	@Override
	public void onResume(){
		super.onResume();

	}

}
