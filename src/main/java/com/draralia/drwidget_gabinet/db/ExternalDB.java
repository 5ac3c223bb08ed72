/*
 * Runs fixed SQL queries on table v through the inherited execute method and maps the rows to drug
 * versions, warnings, prices or a single vid. Text inputs go through escapeSql before being joined
 * into the SQL, and each cursor is closed by try-with-resources.
 */
package com.draralia.drwidget_gabinet.db;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.model.Price;
import com.weldanor.utils.db.model.Prices;
import com.weldanor.utils.user_interface.enums.PaymentsLevel;
import com.draralia.drwidget_gabinet.entity.DrugVersion;

import java.util.ArrayList;
import java.util.List;

public class ExternalDB extends DB {

	private static ExternalDB instance = null;

	private ExternalDB(Context context) {
		super(context);
	}

	public static ExternalDB getInstance(Context context) {
		// The first call with a non-null context creates the instance, and later contexts are
		// ignored; a call with null before that returns null.
		if (instance == null && context != null) {
			instance = new ExternalDB(context);
		}
		return instance;
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal.
	 */
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text "null", and doubling quotes turns O'Neil into
		// O''Neil, so an embedded quote is read as a character instead of closing the literal.
		return String.valueOf(value).replace("'", "''");
	}

	public final ArrayList<DrugVersion> findDrugVersionDoses(Context context,
	                                                         String name) {
		// The % on both sides makes this a substring match; at most 100 rows come back, ordered by
		// name.
		final String sql = "SELECT vid, gid, name, kind, dose, box, prices, "
				                   + "warns FROM v WHERE name LIKE '%" + escapeSql(name)
				                   + "%' ORDER BY name LIMIT 100;";
		Log.d("FIND_DRUG_VERSIONS", sql);
		final ArrayList<DrugVersion> drugs = new ArrayList<>();

		try (Cursor cursor = execute(context, sql)) {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DrugVersion drug = new DrugVersion();
				// Column indexes 0 to 7 follow the order of the SELECT list.
				drug.setVid(cursor.getInt(0));
				drug.setGid(cursor.getInt(1));
				drug.setVersionName(cursor.getString(2));
				drug.setKind(cursor.getString(3));
				drug.setDose(cursor.getString(4));
				drug.setBox(cursor.getString(5));
				List<Price> prices = parsePrices(context, cursor.getString(6));
				// A drug with no parsed prices still gets one PERCENT_100 entry marked X.
				if (prices.isEmpty()) prices.add(new Price(PaymentsLevel.PERCENT_100.getName(), "X", "X", "", ""));
				drug.setPrices(new Prices(prices));
				drug.setWarns(cursor.getString(7));
				drugs.add(drug);
				cursor.moveToNext();
			}
			return drugs;
		}
	}

	public String getWarnsForDrug(Context context, long vid) {
		String sql = String.format(Utils.PL, "SELECT warns FROM v where vid = %d", vid);
		Log.d("FIND_WARND", sql);
		try (Cursor cursor = execute(context, sql)) {
			cursor.moveToFirst();
			if (cursor.getCount() <= 0) {
				return "";
			}
			return cursor.getString(0);
		}
	}

	public Prices getPricesForDrug(Context context, long vid) {
		String sql = String.format(Utils.PL, "SELECT prices FROM v where vid = %d", vid);
		Log.d("FIND_WARND", sql);
		List<Price> prices;
		try (Cursor cursor = execute(context, sql)) {
			cursor.moveToFirst();
			// A missing vid row gives an empty Prices without the X placeholder, unlike a row
			// whose prices column parses to nothing.
			if (cursor.getCount() > 0) {
				prices = parsePrices(context, cursor.getString(0));
				if (prices.isEmpty()) {
					prices.add(new Price(PaymentsLevel.PERCENT_100.getName(), "X", "X", "", ""));
				}
			} else {
				prices = new ArrayList<>();
			}
			return new Prices(prices);
		}
	}

	public final Integer findVid(Context context, String name, String box, String kind, String dose) {
		final String sql = "SELECT vid FROM v WHERE name LIKE '" + escapeSql(name)
				+ "' AND box LIKE '" + escapeSql(box) + "' AND kind like '" + escapeSql(kind)
				+ "' AND dose LIKE '" + escapeSql(dose) + "' ORDER BY name LIMIT 100;";
		Log.d("FIND_DRUG_VID", sql);
		try (Cursor cursor = execute(context, sql)) {
			cursor.moveToFirst();
			// Zero matches and two or more matches both give null; with no wildcards in the
			// inputs, each LIKE compares the whole column value.
			if (cursor.getCount() != 1) {
				return null;
			}
			return cursor.getInt(0);
		}
	}
}
