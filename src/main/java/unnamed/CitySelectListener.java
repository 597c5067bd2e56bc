/*
 * Callback interface that receives a chosen city's name, cid and rid.
 */
package unnamed;

public interface CitySelectListener {
    void onCitySelected(String city, String cid, String rid);
}
