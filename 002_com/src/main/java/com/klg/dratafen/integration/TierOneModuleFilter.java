/*
 * Accepts a module only when its metadata array contains the exact string "tier1"; null metadata
 * is rejected.
 */
package com.klg.dratafen.integration;

import com.obnero.integration.Module;
import com.obnero.integration.ModuleFilter;

public class TierOneModuleFilter implements ModuleFilter {

  public boolean matches(Module m) {
    String[] md = m.getMetadata();

    if (md == null) {
      return false;
    }

    for (int i = 0; i < md.length; i++) {
      if (md[i].equals("tier1")) {
        return true;
      }
    }

    return false;
  }
}
