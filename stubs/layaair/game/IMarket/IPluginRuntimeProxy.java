// Stand-in for the game engine's runtime proxy type, which the app implements and hands to the
// engine. The stand-in engine calls none of its members.
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}
