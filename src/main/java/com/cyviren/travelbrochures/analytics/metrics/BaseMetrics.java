package com.cyviren.travelbrochures.analytics.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Common store of the metrics classes: values under short keys, handed to the tracker under
 * "dps.<prefix>.<key>". A null value removes its key, so the maps never hold nulls (the tracker
 * combines them in a ConcurrentHashMap).
 */
public abstract class BaseMetrics {
   private final String _prefix;
   private final Map<String, Object> _data = new HashMap<String, Object>();

   protected BaseMetrics(String prefix) {
      _prefix = "dps." + prefix + ".";
   }

   public synchronized void setData(String key, Object value) {
      if (value == null) {
         _data.remove(key);
      }
      else {
         _data.put(key, value);
      }
   }

   protected synchronized Object getData(String key) {
      return _data.get(key);
   }

   public synchronized void clearMetrics() {
      _data.clear();
   }

   /** A new map of the current values under their full keys. */
   public synchronized Map<String, Object> getMapForObject() {
      Map<String, Object> map = new HashMap<String, Object>();
      for (Map.Entry<String, Object> entry : _data.entrySet()) {
         map.put(_prefix + entry.getKey(), entry.getValue());
      }
      return map;
   }
}
