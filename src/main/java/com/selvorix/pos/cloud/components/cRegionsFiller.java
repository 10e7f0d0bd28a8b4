/*
 * Loads cloud regions into a Spinner, filtered by country. Bind calls FillRegionSpinner, which
 * fetches through RegionsRequestCallback when the static cache is null. FillRegionSpinnerCopyData
 * then copies the matching regions into regionItems, and populateSpinner sets the adapter,
 * preselects selectedId and attaches a RegionSelectionListener that reports picks through
 * iSpinnerCallback. The cache is static and shared by every instance, so a filler goes to the
 * network only while it is null: before the first load, or after a failed or cancelled one.
 */
package com.selvorix.pos.cloud.components;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetRegions;
import com.selvorix.pos.cMainObject;

import java.util.ArrayList;

@SuppressWarnings("All")
public class cRegionsFiller {
    public Context context;
    public ArrayList<Region> regionItems = new ArrayList<>();
    public Spinner spinner;
    public String selectedId;
    public String countryFilter;
    public iSpinnerCallback callback;

    /**
     * selectedId is the region id to preselect. countryFilter is compared with each region's iso.
     * callback receives the id of each picked region.
     */
    public cRegionsFiller(Context context, Spinner spin, String selectedId, String countryFilter, iSpinnerCallback callback) {
        spinner = spin;
        this.context = context;
        this.selectedId = selectedId;
        this.countryFilter = countryFilter;
        this.callback = callback;
    }

    /**
     * The ready step here is populateSpinner, so the adapter is set only after the data is copied.
     */
    public void Bind() {
        this.FillRegionSpinner(() -> populateSpinner());
    }

    public interface SpinnerReadyCallback {
        void completed();
    }

    public void FillRegionSpinner(SpinnerReadyCallback callback) {
        // The cache is also null after a null reply or a cancelled retry, so each later call tries
        // the network again.
        if (regionCache == null) {
            fetchRegions(
                    // Obtenemos las regiones de la nube y después copiamos los datos
                    () -> FillRegionSpinnerCopyData(callback)
            );
        } else {
            // Regiones ya en caché: copiamos los datos directamente
            FillRegionSpinnerCopyData(callback);
        }
    }

    public void FillRegionSpinnerCopyData(SpinnerReadyCallback readyCallback) {
        if (regionItems == null) {
            regionItems = new ArrayList<>();
        }

        // Cleared on every call so that repeated fills, which reuse the same list as the adapter's
        // data, do not duplicate entries.
        regionItems.clear();

        if (regionCache != null) {

            // Mostrar las regiones del país seleccionado
            for (RegionExtended item : regionCache) {
                // Keeps regions whose iso equals the filter; for example, filter "ES" keeps
                // regions with iso "ES".
                if (pBasics.isEquals(item.iso, countryFilter)) {
                    regionItems.add(
                        new Region(
                                item.id,
                                item.name
                        )
                    );
                }
            }

            // Si no hemos encontrado regiones de ese país, mostrar las globales
            if (regionItems.size() == 0) {
                // Fallback: regions with a null or empty iso, taken only when no region matched
                // the country.
                for (RegionExtended item : regionCache) {
                    if (!pBasics.isNotNullAndEmpty(item.iso)) {
                        regionItems.add(
                                new Region(
                                        item.id,
                                        item.name
                                )
                        );
                    }
                }
            }

        }

        // Called even when the cache is null, leaving regionItems empty.
        if (readyCallback != null) {
            readyCallback.completed();
        }
    }

    /**
     * Linear search over the current spinner items. It returns the first item with the id, or
     * null.
     */
    public final Region findRegion(String id) {
        for (Region obj : regionItems) {
            if (pBasics.isEquals(obj.getId(), id)) {
                return obj;
            }
        }
        return null;
    }

    public interface RegionsLoadCallback {
        public void completed();
    }

    /**
     * Every call sends a new request. The callback is run by RegionsRequestCallback after a reply,
     * or by RegionsRetryCallback when the user cancels.
     */
    public final void fetchRegions(RegionsLoadCallback callback) {
        cRestfulBase getRegions = new cRestfulGetRegions();
        getRegions.setRequestCallback(new RegionsRequestCallback(this, callback));
        getRegions.run();
    }

    private void populateSpinner() {
        // The adapter is backed by regionItems itself and uses the application context from
        // cMainObject, not this.context.
        final ArrayAdapter<cRegionsFiller.Region> adapter = new ArrayAdapter<Region>(cMainObject.INSTANCE.getContext(), android.R.layout.simple_spinner_dropdown_item, this.regionItems);

        spinner.setAdapter(adapter);

        // adapter.getPosition finds the item through Region.equals (name and id). An unknown or
        // empty selectedId selects position 0.
        if (pBasics.isNotNullAndEmpty(selectedId)) {
            cRegionsFiller.Region region = findRegion(selectedId);
            if (region!=null)
                spinner.setSelection(adapter.getPosition(region));
            else
                spinner.setSelection(0);
        } else {
            spinner.setSelection(0);
        }

        // A new listener is attached on every populate, replacing any earlier one.
        spinner.setOnItemSelectedListener(new RegionSelectionListener(this));
    }

    public interface iSpinnerCallback {
        public void onValueSelected(String value);
    }

    /**
     * Cache entry. The iso is kept so entries can be filtered by country when the spinner list is
     * built.
     */
    public class RegionExtended {
        public String id;
        public String name;
        public String iso;

        public RegionExtended(String id, String name, String iso) {
            this.id = id;
            this.name = name;
            this.iso = iso;
        }
    }

    /**
     * Spinner item. ArrayAdapter shows toString, which is the region name.
     */
    public class Region {
        private String id;
        private String name;

        public Region(String id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }

        /**
         * Equal when both the name and the id match; the name is compared with String.equals and
         * the id with pBasics.isEquals.
         */
        public boolean equals(Object o) {
            if (o instanceof Region) {
                Region reg = (Region) o;
                if (reg.getName().equals(name) && pBasics.isEquals(reg.getId(), id)) return true;
                else return false;
            } else return false;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Static and shared by every filler. Null means not loaded, or the last load failed or was
     * cancelled.
     */
    public static ArrayList<RegionExtended> regionCache = null;

    public static ArrayList getRegionCache() {
        return regionCache;
    }

    public static void setRegionCache(ArrayList al) {
        regionCache = al;
    }
}
