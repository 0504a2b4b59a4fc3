/*
 * Groups photos into one section per calendar year of their date, each section holding an index
 * range [start, end) into data with its own header and photo adapter. Appends reopen the last
 * section, so photos that continue its year extend it. After the base class appends the items, the
 * merged adapter is rebuilt from the optional album header and every section, and onClearItems
 * drops all sections.
 */
package com.renlaria.android.fragments.photos;

import com.renlaria.android.Photo;
import com.renlaria.android.R;

import java.util.Calendar;
import java.util.List;

public class YearSectionedPhotoListFragment extends SectionedPhotoListFragment{
	private Calendar calendar=Calendar.getInstance();

	private int getYear(int time){
		// Dates are in seconds; the long literal widens the value before multiplying, since
		// 1500000000*1000 would overflow an int.
		calendar.setTimeInMillis(time*1000L);
		return calendar.get(Calendar.YEAR);
	}
	@Override
	public void onAppendItems(List<Photo> items){
		int prevYear;
		if(sections.size()==0){
			// Year 0 stands for no previous year, so the first photo opens a section.
			prevYear=0;
		}else{
			prevYear=getYear(data.get(sections.get(sections.size()-1).end-1).date);
		}
		Section curSection=sections.size()==0 ? null : sections.get(sections.size()-1);
		int index=curSection!=null ? curSection.end : 0;
		for(Photo photo:items){
			int year=getYear(photo.date);
			if(year!=prevYear){
				if(curSection!=null){
					curSection.adapter=new PhotoAdapter(curSection.start, index-curSection.start);
					curSection.end=index;
					if(!sections.contains(curSection))
						sections.add(curSection);
				}
				Section section=new Section();
				section.title=getString(R.string.year_x, year);
				section.headerAdapter=new SectionHeaderAdapter(section.title);
				curSection=section;
				section.start=index;
			}
			prevYear=year;
			index++;
		}
		if(curSection!=null){
			curSection.adapter=new PhotoAdapter(curSection.start, index-curSection.start);
			curSection.end=index;
			if(!sections.contains(curSection))
				sections.add(curSection);
		}

		super.onAppendItems(items);

		adapter.removeAllAdapters();
		if(showAlbumHeader)
			adapter.addAdapter(new HeaderAdapter());
		for(Section section:sections){
			adapter.addAdapter(section.headerAdapter);
			adapter.addAdapter(section.adapter);
		}
	}

	@Override
	public void onClearItems(){
		super.onClearItems();
		sections.clear();
	}
}
