/*
 * Callback interface that receives a picked area's name, id and rid.
 */
package unnamed;

/**
 * 地区列表的监听接口，实现此接口来接收选择的数据
 */
public interface AreaPickListener {
	
	void onAreaPicked(String name, String id, String rid);

}
