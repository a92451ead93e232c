/*
 * Holds the SDK's named configuration values as static Var objects, each created with a default
 * and registered, in creation order, in a name lookup map and a list. read and write hand that
 * list to VarIO to load or save values through a file, and find looks a Var up by name. create()
 * must run before the accessors return anything non-null, which ServerAPI depends on for its URLs
 * and wrapper details.
 */
package com.bradero.analytics.implementation;

import com.bradero.analytics.implementation.util.vars.Var;
import com.bradero.analytics.implementation.util.vars.VarIO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vars {
	/**
	 * All fields are null until create() runs and again after destroy().
	 */
	private static Var baseURL;
	private static Var trackURL;
	private static Var trackDelay;
	private static Var trackQueueAge;
	private static Var trackQueueSize;
	private static Var trackDisabled;
	private static Var purchaseDelay;
	private static Var purchaseQueueAge;
	private static Var purchaseQueueSize;
	private static Var purchaseDisabled;
	private static Var wrapperName;
	private static Var wrapperVersion;

	/**
	 * Keyed by Var name; a second Var with the same name would replace the first in the map while
	 * the list keeps both.
	 */
	private static Map<String, Var> varsLookup;
	private static List<Var> varsList;

	/**
	 * Allocates fresh collections on every call, so calling it again discards the earlier Var
	 * objects and any values loaded into them.
	 */
	public static void create() {
		// create lookups
		varsLookup = new HashMap<String, Var>();
		varsList = new ArrayList<Var>();
		// setup variables
		baseURL = createVar("baseURL", "https://sdk-config.example/analytics");
		trackURL = createVar("trackURL", "https://tracking-data.example/session");
		trackDelay = createVar("trackDelay", Constants.EVENT_TRACKING_REQUEST_DELAY);
		trackQueueAge = createVar("trackQueueAge", Constants.EVENT_TRACKING_QUEUE_AGE);
		trackQueueSize = createVar("trackQueueSize", Constants.EVENT_TRACKING_QUEUE_SIZE);
		// Both disabled flags start false.
		trackDisabled = createVar("trackDisabled", false);
		purchaseDelay = createVar("purchaseDelay", Constants.PURCHASE_TRACKING_PRODUCT_REQUEST_DELAY);
		purchaseQueueAge = createVar("purchaseQueueAge", Constants.PURCHASE_TRACKING_QUEUE_AGE);
		purchaseQueueSize = createVar("purchaseQueueSize", Constants.PURCHASE_TRACKING_QUEUE_SIZE);
		purchaseDisabled = createVar("purchaseDisabled", false);
		// Null defaults leave the wrapper parameters out of ServerAPI requests until both are
		// given values.
		wrapperName = createVar("wrapperName", null);
		wrapperVersion = createVar("wrapperVersion", null);
	}

	/**
	 * Only the individual fields are cleared; varsLookup and varsList keep their entries, so find
	 * and getVarsList still return the old Vars.
	 */
	public static void destroy() {
		baseURL = null;
		trackURL = null;
		trackDelay = null;
		trackQueueAge = null;
		trackQueueSize = null;
		trackDisabled = null;
		purchaseDelay = null;
		purchaseQueueAge = null;
		purchaseQueueSize = null;
		purchaseDisabled = null;
		wrapperName = null;
		wrapperVersion = null;
	}

	/**
	 * Requires create() first, since varsList is null before then.
	 */
	public static void read(File file) throws IOException {
		VarIO.read(file, varsList);
	}

	public static void write(File file) throws IOException {
		VarIO.write(file, varsList);
	}

	public static List<Var> getVarsList() { return varsList; }

	/**
	 * Returns null both before create() and for an unknown name.
	 */
	public static Var find(String name) {
		return (varsLookup != null ? varsLookup.get(name) : null);
	}

	/**
	 * The overload chosen by the default's type decides which Var constructor is used.
	 */
	private static Var createVar(String name, String value) { return registerVar(new Var(name, value)); }
	private static Var createVar(String name, int value) { return registerVar(new Var(name, value)); }
	private static Var createVar(String name, float value) { return registerVar(new Var(name, value)); }
	private static Var createVar(String name, boolean value) { return registerVar(new Var(name, value)); }

	/**
	 * Every Var goes into both collections, keeping the map and the list in step for find, read
	 * and write.
	 */
	private static Var registerVar(Var var) {
		varsLookup.put(var.getName(), var);
		varsList.add(var);
		return var;
	}

	public static Var baseURL() { return baseURL; }
	public static Var trackURL() { return trackURL; }
	public static Var trackDelay() { return trackDelay; }
	public static Var trackQueueAge() { return trackQueueAge; }
	public static Var trackQueueSize() { return trackQueueSize; }
	public static Var trackDisabled() { return trackDisabled; }
	public static Var purchaseDelay() { return purchaseDelay; }
	public static Var purchaseQueueAge() { return purchaseQueueAge; }
	public static Var purchaseQueueSize() { return purchaseQueueSize; }
	public static Var purchaseDisabled() {return purchaseDisabled; }
	public static Var wrapperName() { return wrapperName; }
	public static Var wrapperVersion() { return wrapperVersion; }
}
