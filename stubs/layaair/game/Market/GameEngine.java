// Stand-in for the game engine, which is not rebuilt here: an IPlugin over a plain View that keeps
// the proxy and options it is given and logs its start under the tag "GameEngine".
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private final View mView;
    private final Map<String, String> mOptions = new LinkedHashMap<>();
    private IPluginRuntimeProxy mProxy;

    public GameEngine(Context context) {
        mView = new View(context);
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    @Override
    public void game_plugin_init(int version) {
        Log.i("GameEngine", "init " + version + " options " + mOptions + " proxy " + mProxy);
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }
}
