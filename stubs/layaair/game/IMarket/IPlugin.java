// Stand-in for the game engine's plug-in interface, with the members that the app calls.
package layaair.game.IMarket;

import android.view.View;

public interface IPlugin {
    void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy);

    void game_plugin_set_option(String key, String value);

    void game_plugin_init(int version);

    View game_plugin_get_view();
}
