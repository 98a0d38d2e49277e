package com.dratafen.ant.types;

/**
 * Used to launch a DrataFen Integration using jplauncher.
 * Right now only the -jp_admin option and integration id
 * for <integration>.
 */
public class Integration {

    private String _integrationId = null;
    private String _admin = null;

    public Integration() {}

    public void setIntegrationId(String integrationId) {
        _integrationId = integrationId;
    }

    public void setAdmin(DrataFenBoolean admin) {
        _admin = admin.getValue();
    }

    /**
     * -jp_batch=true always comes first and the integration id last. -jp_admin is inserted between
     * them only when admin was set.
     */
    public String[] getArgs() {
        if (_admin == null) {
            return new String[] {"-jp_batch=true", _integrationId};
        } else {
            return new String[] {"-jp_batch=true",
                                 "-jp_admin=" + _admin, _integrationId};
        }
    }
}
