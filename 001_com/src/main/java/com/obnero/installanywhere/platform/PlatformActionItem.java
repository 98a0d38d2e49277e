/*
 * Pairs an action name with its argument map; getArgument casts each looked-up value to String, so
 * every value in the map must be a String.
 */
package com.obnero.installanywhere.platform;

import java.util.Map;

public class PlatformActionItem {

   private String _name;
   private Map _map;

   public PlatformActionItem(String name, Map map) {
      _name = name;
      _map = map;
   }

   public String getName() {
      return _name;
   }

   public String getArgument(String key) {
      return (String)_map.get(key);
   }

   public boolean containsArgument(String key) {
      return _map.containsKey(key);
   }
}
