/*
 * Utilities for collections of BritetorItem. They turn feedback into request parameters, count
 * items by type, join values into display strings, build a score view and merge JSON query results
 * into an existing list. Items are told apart by their value and type, since BritetorItem equality
 * and hash use those two fields, so a set holds each pair once. mergeResults updates counts in
 * place, appends new items and then reorders the whole list with the shared sortOrder comparator.
 */
package app.britetor;

import app.ui.DrmFactory;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvilor.manythingviewer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sorting.SortOrders;

public class BritetorHelper {
	/**
	 * The shared comparator applied at the end of every mergeResults call; assigning another one
	 * changes the order for all later merges.
	 */
	public static Comparator<BritetorItem> sortOrder = SortOrders.britetorItemOrder;
	
	/**
	 * Feedback 1 labels go to britetorLabel and 2 to britetorAbsentLabel; texts go likewise to britetorText
	 * and britetorAbsentText. Feedback 0 is never sent, and a null set adds nothing.
	 */
	public static void addBritetorParams(List<NameValuePair> params,
			Set<BritetorItem> britetorItems) {
		if(britetorItems==null){
			return;
		}
		List<String> tmpBritetorPositive = new ArrayList<String>();
		List<String> tmpTextPositive = new ArrayList<String>();
		List<String> tmpBritetorNegative = new ArrayList<String>();
		List<String> tmpTextNegative = new ArrayList<String>();

		for (BritetorItem item : britetorItems) {
			if (item.type == "label") {
				if (item.feedback == 1) {
					tmpBritetorPositive.add(item.value);
				}
				if (item.feedback == 2) {
					tmpBritetorNegative.add(item.value);
				}
			}

			if (item.type == "text") {
				if (item.feedback == 1) {
					tmpTextPositive.add(item.value);
				}

				if (item.feedback == 2) {
					tmpTextNegative.add(item.value);
				}
			}
		}

		// Each parameter is added only when it has values, and those values are joined with bare
		// commas in set iteration order; for example, positive labels "cat" and "dog" give
		// britetorLabel=cat,dog.
		if (tmpBritetorPositive.size() > 0) {
			params.add(new BasicNameValuePair("britetorLabel", TextUtils.join(
					",", tmpBritetorPositive)));
		}

		if (tmpBritetorNegative.size() > 0) {
			params.add(new BasicNameValuePair("britetorAbsentLabel", TextUtils.join(
					",", tmpBritetorNegative)));
		}

		if (tmpTextPositive.size() > 0) {
			params.add(new BasicNameValuePair("britetorText", TextUtils.join(
					",", tmpTextPositive)));
		}

		if (tmpTextNegative.size() > 0) {
			params.add(new BasicNameValuePair("britetorAbsentText", TextUtils.join(
					",", tmpTextNegative))); 
		}
	}
 

	/**
	 * Counts the items whose type equals the argument. An item with a null type throws
	 * NullPointerException, because equals is called on the item's field.
	 */
	public static int countInList(List<BritetorItem> items, String type) {
		int count = 0;
		for (BritetorItem i : items) {
			if (i.type.equals(type)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Same count as countInList, but over a set, where each value and type pair can appear only
	 * once.
	 */
	public static int countInSet(Set<BritetorItem> items, String type) {
		int count = 0;
		for (BritetorItem i : items) {
			if (i.type.equals(type)) {
				count++;
			}
		}
		return count;
	}
	
	//zwraca labelki i teksty oddzielone przecinkami
	public static String joinLabelsAndTexts(Set<BritetorItem> items) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<String> texts = new ArrayList<String>();

		for (BritetorItem i : items) {
			if (i.type.equals("label")) {
				labels.add(i.value);
			} else {
				if (i.type.equals("text")) {
					texts.add(i.value);
				}
			}
		}

		// Each label is followed by " , " and the last three characters are cut off, so labels "a"
		// and "b" give "a , b". Items whose type is neither label nor text are left out.
		if (labels.size() > 0) {
			for (String s : labels) {
				sb.append(s);
				sb.append(" , ");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		// Texts follow the labels, separated by ", ", after one extra ", " when labels exist.
		// Label "a" with texts "x" and "y" gives "a, x, y"; an empty set gives "".
		if (texts.size() > 0) {
			if (labels.size() > 0) {
				sb.append(", ");
			}

			for (String s : texts) {
				sb.append(s);
				sb.append(", ");
			}

			sb.deleteCharAt(sb.length() - 1);
			sb.deleteCharAt(sb.length() - 1);
		}

		return sb.toString();
	}

	/**
	 * Only items with exactly the given feedback are kept, with labels placed before texts. For
	 * feedback 1, label "cat" and text "hi" give "cat, hi", and no match gives "".
	 */
	public static String joinByFeedback(Set<BritetorItem> britetorItems, int feedback) {
		List<String> tmpBritetor = new ArrayList<String>();
		List<String> tmpText = new ArrayList<String>();
		List<String> joinedBritetorAndText = new ArrayList<String>();

		for (BritetorItem item : britetorItems) {
			if (item.feedback == feedback) {
				if (item.type.equals("label")) {
					tmpBritetor.add(item.value);
				} else if (item.type.equals("text")) {
					tmpText.add(item.value);
				}
			}
		}

		joinedBritetorAndText.addAll(tmpBritetor);
		joinedBritetorAndText.addAll(tmpText); 
		
		return TextUtils.join(", ", joinedBritetorAndText);
	}
	
	//tworzenie widoku z wynikiem analizy
	public static View createAnalyticsView(Context ctx, AnalyticsResult result) {
		// The score is formatted with a literal percent sign, so a score of 85 shows as "85%".
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.layout_britetor_event_label, null);
		((TextView) view.findViewById(R.id.analyticsText))
				.setTextColor(Color.BLACK);
		((TextView) view.findViewById(R.id.analyticsScore))
				.setTextColor(Color.BLACK);
		((TextView) DrmFactory.setFontAndFind(Typeface.BOLD,
				((TextView) DrmFactory.setFontAndFind(Typeface.ITALIC,
						((TextView) view.findViewById(R.id.analyticsText)),
						view, R.id.analyticsScore)), view, R.id.analyticsScore))
				.setText(String.format("%s%%", result.score));
		// Both texts go into the same view, so a non-empty secondaryText replaces primaryText.
		// When both are null or empty, the view keeps the text from its layout.
		if (result.primaryText != null && !result.primaryText.isEmpty()) {
			((TextView) view.findViewById(R.id.analyticsText))
					.setText(result.primaryText);
		}
		if (result.secondaryText != null && !result.secondaryText.isEmpty()) {
			((TextView) view.findViewById(R.id.analyticsText))
					.setText(result.secondaryText);
		}

		return view;
	}
	
	//laczenie zestawu nowych rekogow ze zbiorem starych
	public static void mergeResults(List<BritetorItem> items, String json){
		try {
			// Expects an object whose "result" array holds entries that each have "label" or
			// "text" and an integer "count(*)".
			JSONArray arr = new JSONObject(json).getJSONArray("result");
			for(int i=0;i<arr.length();i++){
				JSONObject n = arr.getJSONObject(i);
				BritetorItem existing = null;
				// A linear scan of the list for each entry, so the work grows with entries times
				// items.
				for(BritetorItem it : items){
					if((n.has("label") && it.type.equals("label") && n.getString("label").equals(it.value))  ||
							(n.has("text") && it.type.equals("text") && n.getString("text").equals(it.value))){
						//jezeli juz bylo cos takiego to tylko aktualizujemy liczbe wystapien
						existing = it;
						break;
					}
				}
				if(existing!=null){
					// Only the count is replaced, so feedback already given on a matched item is
					// kept.
					existing.count=n.getInt("count(*)");
				}else{
					//nie istnieje w zbiorze
					BritetorItem britetor = new BritetorItem();
					if(n.has("text")){
						britetor.type = "text";
						britetor.value = n.getString("text");
					}
					
					// Label is checked after text, so an entry that has both becomes a label. A
					// new item starts with feedback 0.
					if(n.has("label")){
						britetor.type = "label";
						britetor.value = n.getString("label");
					}
					britetor.count=n.getInt("count(*)");
					items.add(britetor);
				}		
			}
			// If parsing fails partway, the items merged so far stay in the list and this sort
			// does not run.
			Collections.sort(items, sortOrder);
		} catch (JSONException e) {
			e.toString();
		}
	}
}
