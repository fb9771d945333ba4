/*
 * Tree of data for a slide-based lesson: a Slide has one BaseInfo and a list of Flv items, each
 * Flv holds FlvSlide entries, each FlvSlide holds KaoTiSubject entries, and each subject holds
 * KaoTiItem entries. Every constructor here creates its child list empty, so a parser can append
 * to it at once without a null check.
 */
package com.valvavan.app.beans;

import java.util.ArrayList;
import java.util.List;

public class Slide {
	public BaseInfo info;
	public List<Flv> flvs;

	public static class BaseInfo {
		public String title;
		public String flag;
		public String techername;
		public String courseType;
		public String noteBookurl;
		public String teacherPhotoUrl;

		public String examUrl;
		public String structpic;
	}

	public static class Flv {
		public String id;
		public String url;

		public List<FlvSlide> flvSlides;

		public Flv() {
			flvSlides = new ArrayList<Slide.FlvSlide>();
		}
	}

	public static class FlvSlide {
		public String label;
		public String data;
		public String imageUrl;

		public List<KaoTiSubject> kaoTiSubjects;

		public FlvSlide() {
			kaoTiSubjects = new ArrayList<Slide.KaoTiSubject>();
		}

	}

	public static class KaoTiSubject {
		public String type;
		public String name;
		public String title;
		public String id;
		public List<KaoTiItem> items;

		public KaoTiSubject() {
			items = new ArrayList<Slide.KaoTiItem>();
		}
	}

	public static class KaoTiItem {
		public String label;
		public String data;
		public String info;
		public String toSlide;
	}

	public Slide() {
		flvs = new ArrayList<Slide.Flv>();
	}

}
