// Stand-in for the Minecraft server: runs the plugin on console lines.
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class ConsoleServer implements Server, PluginManager, ServicesManager {
	private final Map<String, OnlinePlayer> players = new LinkedHashMap<>();
	private final Map<Listener, List<Method>> listeners = new LinkedHashMap<>();
	private final Map<Class<?>, RegisteredServiceProvider<?>> services = new LinkedHashMap<>();
	
	// What Vault and an economy plugin provide: an account per player, starting at 0.
	private static final Economy economy = new Economy(){
		public double getBalance(OfflinePlayer player){
			return ((OnlinePlayer) player).money;
		}
		
		public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount){
			return depositPlayer(player, -amount);
		}
		
		public EconomyResponse depositPlayer(OfflinePlayer player, double amount){
			((OnlinePlayer) player).money += amount;
			return new EconomyResponse();
		}
	};
	
	public static void main(String[] args) throws Exception {
		ConsoleServer server = new ConsoleServer();
		Map<String, Object> yml = new Yaml().load(ConsoleServer.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(server, (String) yml.get("name"));
		Bukkit.setServer(server);
		server.services.put(Economy.class, new RegisteredServiceProvider<>(economy));
		plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Map<String, OnlinePlayer> players = server.players;
		for(String line; (line = in.readLine()) != null; ){
			String[] w = line.trim().split(" +");
			if(w[0].equals("join")){
				players.put(w[1], new OnlinePlayer(w[1], w[2]));
			} else if(w[0].equals("op")){
				players.get(w[1]).op = true;
			} else if(w[0].equals("pay")){
				economy.depositPlayer(players.get(w[1]), Double.parseDouble(w[2]));
			} else if(w[0].equals("money")){
				System.out.println(w[1] + " has " + economy.getBalance(players.get(w[1])));
			} else if(w[0].equals("put")){
				players.get(w[1]).open.addItem(new ItemStack(Material.valueOf(w[2]), Integer.parseInt(w[3])));
			} else if(w[0].equals("close")){
				server.callEvent(new InventoryCloseEvent(players.get(w[1]), players.get(w[1]).open));
			} else if(w[0].equals("kill")){
				players.get(w[2]).killer = players.get(w[1]);
				server.callEvent(new PlayerDeathEvent(players.get(w[2])));
			} else if(w.length > 1 && w[1].startsWith("/") && ((Map<?, ?>) yml.get("commands")).containsKey(w[1].substring(1))){
				String label = w[1].substring(1);
				plugin.onCommand(players.get(w[0]), new Command(label){}, label, Arrays.copyOfRange(w, 2, w.length));
			}
		}
		plugin.onDisable();
	}
	
	public Collection<? extends Player> getOnlinePlayers(){
		return players.values();
	}
	
	public PluginManager getPluginManager(){
		return this;
	}
	
	public ServicesManager getServicesManager(){
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service){
		return (RegisteredServiceProvider<T>) services.get(service);
	}
	
	public void registerEvents(Listener listener, Plugin plugin){
		List<Method> found = new ArrayList<>();
		for(Method method : listener.getClass().getMethods()){
			if(method.isAnnotationPresent(EventHandler.class)){
				found.add(method);
			}
		}
		listeners.put(listener, found);
	}
	
	/**
	 * Handlers run in registration order, with none of the EventPriority ordering that Bukkit
	 * applies.
	 */
	void callEvent(Object event) throws Exception {
		for(Map.Entry<Listener, List<Method>> listener : listeners.entrySet()){
			for(Method method : listener.getValue()){
				if(method.getParameterTypes()[0].isInstance(event)){
					method.invoke(listener.getKey(), event);
				}
			}
		}
	}
	
	// An operator has every permission, anyone else none that plugin.yml leaves undeclared.
	static final class OnlinePlayer implements Player {
		final String name, world;
		final UUID uuid = UUID.randomUUID();
		boolean op;
		double money;
		Player killer;
		Inventory open;
		
		OnlinePlayer(String name, String world){
			this.name = name;
			this.world = world;
		}
		
		public String getName(){
			return name;
		}
		
		public UUID getUniqueId(){
			return uuid;
		}
		
		public Player getKiller(){
			return killer;
		}
		
		public World getWorld(){
			return () -> world;
		}
		
		/**
		 * The node is ignored, so only operators pass. Bukkit grants a node declared with default
		 * true to every player.
		 */
		public boolean hasPermission(String permission){
			return op;
		}
		
		public void sendMessage(String message){
			System.out.println("[" + name + "] " + message);
		}
		
		/**
		 * This only records the inventory for the put and close lines. Bukkit first closes an
		 * inventory that is already open and fires its close event; that does not happen here.
		 */
		public InventoryView openInventory(Inventory inventory){
			open = inventory;
			System.out.println(name + " opened " + inventory.getTitle() + ": " + Arrays.toString(inventory.getContents()));
			return new InventoryView(){};
		}
	}
}
