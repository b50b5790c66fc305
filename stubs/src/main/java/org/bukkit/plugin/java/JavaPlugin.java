// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private FileConfiguration config;
	
	public final void init(Server server, String name){
		this.server = server;
		this.name = name;
	}
	
	public Server getServer(){
		return server;
	}
	
	public Logger getLogger(){
		return Logger.getLogger(name);
	}
	
	// plugins/NAME/config.yml where it exists, else the config.yml packed with the plugin.
	public FileConfiguration getConfig(){
		if(config == null){
			File file = new File("plugins/" + name + "/config.yml");
			// Unlike Bukkit, the packed config.yml is not used as defaults for keys that the
			// plugin folder's file lacks.
			try(InputStream in = file.exists() ? new FileInputStream(file) : getClass().getResourceAsStream("/config.yml")){
				config = new FileConfiguration(new Yaml().load(in));
			} catch(IOException e){
				throw new IllegalStateException(e);
			}
		}
		return config;
	}
	
	public void onEnable(){
	}
	
	public void onDisable(){
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
}
