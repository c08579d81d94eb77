/*
 * Keeps objects in a HashMap by string key; put overwrites an existing key and contains only tests
 * presence.
 */
package app.billing;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {
	private Map<String, Object> store = new HashMap<String, Object>();

	public void clear(){
		store.clear();
	}
	public void put(String key, Object value){
		store.put(key, value);
	}
	public boolean contains(String key){
		return store.containsKey(key);
	}
}
