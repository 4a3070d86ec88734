/*
 * Builds a Lua module whose one function reads the device advertising ID from Google Play
 * services, and attaches a table mapping banner location names to numbers. When Lua loads the
 * module, invoke pushes the module table, then the location table, and stores the latter as its
 * bannerLocations field. Lookups use the current activity's application context.
 */
package plugin.tpnads;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LuaLoader implements JavaFunction {

	/**
	 * Maps six names to 0 through 5; kept unmodifiable because every module load shares it.
	 */
	private static final Map<String, Integer> bannerLocations;

	static {
		Map<String, Integer> table = new HashMap<>();
		table.put("topLeft", 0);
		table.put("topCenter", 1);
		table.put("topRight", 2);
		table.put("bottomLeft", 3);
		table.put("bottomCenter", 4);
		table.put("bottomRight", 5);
		bannerLocations = Collections.unmodifiableMap(table);
	}

	private AdvertisingIdClient.Info getAdvertisingIdClientInfo() {
		AdvertisingIdClient.Info advertisingIdInfo = null;
		try {
			advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(TPNEnvironment.getActivity().getApplicationContext());
		} catch (IllegalStateException | IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
			// Advertising ID unavailable; report none.
		}
		return advertisingIdInfo;
	}

	/**
	 * Yields one Lua value, nil when ad tracking is limited or else the ID string, or none when
	 * the lookup failed.
	 */
	private int getAdvertisingId(final LuaState luaState) {
		AdvertisingIdClient.Info advertisingIdInfo = getAdvertisingIdClientInfo();

		if (advertisingIdInfo != null) {
			if (advertisingIdInfo.isLimitAdTrackingEnabled()) {
				luaState.pushNil();
			} else {
				luaState.pushString(advertisingIdInfo.getId());
			}
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int invoke(final LuaState luaState) {
		ModuleFunction[] myFunctions =
				{
						new ModuleFunction("getAdvertisingId", new JavaFunction() {
							@Override
							public int invoke(LuaState L) {
								return getAdvertisingId(L);
							}
						}),
				};
		luaState.pushModuleTable(myFunctions);
		luaState.pushMapAsTable(bannerLocations);
		// The module table sits at -2 beneath the map's table; setField pops the map, leaving the
		// module table as the single result.
		luaState.setField(-2, "bannerLocations");

		return 1;
	}

}
