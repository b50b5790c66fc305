// Stand-in for Bukkit's FileConfiguration.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileConfiguration {
	private final Map<?, ?> values;
	
	public FileConfiguration(Map<?, ?> values){
		this.values = values;
	}
	
	/**
	 * path is read as one top-level key, whereas Bukkit follows dotted paths into sections.
	 */
	public List<String> getStringList(String path){
		List<String> list = new ArrayList<String>();
		if(values.get(path) instanceof List){
			for(Object value : (List<?>) values.get(path)){
				list.add(String.valueOf(value));
			}
		}
		return list;
	}
}
