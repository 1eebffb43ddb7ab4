/**
 * Caches Sprite3D objects by string key in two parallel arrays of fixed size 100, filled from
 * index 0 up to count. Lookups scan linearly; the get variants retexture an existing entry through
 * TextureBank and append a new sprite on a miss, while the recreate variants dispose an existing
 * sprite and put a new one in its slot. Entries are never removed one by one, so at most 100
 * distinct keys fit; a further append would index past the arrays and throw. release disposes
 * every entry and nulls the arrays, after which any other call throws NullPointerException.
 */
public final class SpriteCache
{

	private Sprite3D[] items = null;
	private String[] keys = null;
	private SceneRoot owner = null;
	private int count = 0;

	public SpriteCache(SceneRoot sceneRoot)
	{
		items = new Sprite3D[100];
		keys = new String[100];
		owner = sceneRoot;
		count = 0;
	}

	/**
	 * Returns the first matching slot or -1; a null key throws through compareTo.
	 */
	private int indexOf(String key)
	{
		for (int i = 0; i < count; i++)
		{
			if (key.compareTo(keys[i]) == 0)
			{
				return i;
			}
		}

		return -1;
	}

	public final Sprite3D get(String key, String skinPath, boolean isLoop)
	{
		return getTexturedOrCreate(key, skinPath, isLoop, false);
	}

	/**
	 * Retextures with the texture flag fixed to true; a missing key gets a BillboardSprite rather
	 * than a plain Sprite3D.
	 */
	public final Sprite3D getTextured(String key, String skinPath)
	{
		int index;
		if ((index = indexOf(key)) < 0)
		{
			return addSimple(key, skinPath);
		}
		items[index].getMesh().getAppearance(0).setTexture(0, TextureBank.textures.load(skinPath, true));
		return items[index];
	}

	public final Sprite3D getTexturedOrCreate(String key, String skinPath, boolean isLoop, boolean isSingle)
	{
		int index;
		if ((index = indexOf(key)) < 0)
		{
			return add(key, skinPath, isLoop, isSingle);
		}
		items[index].getMesh().getAppearance(0).setTexture(0, TextureBank.textures.load(skinPath, isLoop));
		return items[index];
	}

	public final Sprite3D recreateSimple(String key, String skinPath)
	{
		int index;
		if ((index = indexOf(key)) < 0)
		{
			return addSimple(key, skinPath);
		}
		// The stored sprite is disposed before its replacement takes its place.
		items[index].dispose();
		items[index] = new BillboardSprite(owner, key, skinPath, GameSettings.textureFilter, true);
		return items[index];
	}

	public final Sprite3D recreate(String key, String skinPath, boolean isLoop)
	{
		return recreateFull(key, skinPath, isLoop, false);
	}

	public final Sprite3D recreateFull(String key, String skinPath, boolean isLoop, boolean isSingle)
	{
		int index;
		if ((index = indexOf(key)) < 0)
		{
			return add(key, skinPath, isLoop, isSingle);
		}
		items[index].dispose();
		items[index] = new Sprite3D(owner, key, skinPath, GameSettings.textureFilter, isLoop, isSingle);
		return items[index];
	}

	public final Sprite3D getOrCreateNamed(String key, String skinPath, boolean isLoop, String customName)
	{
		int index;
		if ((index = indexOf(key)) < 0)
		{
			// Whether the key is new or not, a fresh Sprite3D is built with both flags false and
			// the custom name; only a new key is appended and counted.
			items[count] = new Sprite3D(owner, key, skinPath, GameSettings.textureFilter, false, false, customName);
			keys[count] = key;
			return items[count++];
		}
		items[index] = new Sprite3D(owner, key, skinPath, GameSettings.textureFilter, false, false, customName);
		return items[index];
	}

	private Sprite3D add(String key, String skinPath, boolean isLoop, boolean isSingle)
	{
		items[count] = new Sprite3D(owner, key, skinPath, GameSettings.textureFilter, isLoop, isSingle);
		keys[count] = key;
		return items[count++];
	}

	private Sprite3D addSimple(String key, String skinPath)
	{
		items[count] = new BillboardSprite(owner, key, skinPath, GameSettings.textureFilter, true);
		keys[count] = key;
		return items[count++];
	}

	public final void release()
	{
		for (int i = 0; i < count; i++)
		{
			items[i].dispose();
			items[i] = null;
		}

		items = null;
		owner = null;
		keys = null;
	}
}
