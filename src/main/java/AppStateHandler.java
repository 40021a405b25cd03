/**
 * Callbacks an app state uses to request switching, shutdown or assets.
 */
public interface AppStateHandler 
{
	public void RequestStateChange(String state);
	public void RequestDestroy();
	public Object getAsset(String id);
}
