/*
 * Builds the stamps panel of the drawing screen: a BottomStampsMenu of stamp categories, plus a
 * trash button over an underBucket sprite that slide together. The constructor groups every
 * stamps-atlas region by the text before the first '/', sorts stamps inside each category, and
 * orders categories by the number that opens their representative region's name. show, hide and
 * reset slide the trash and its backing sprite 200 px along y in 0.5 s while the bottom menu
 * animates. Touch events go to the bottom menu first and then to the trash button.
 */
package com.jalrabex.malowanki.game.scenes.drawing;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.jalrabex.malowanki.game.scenes.Button;
import com.jalrabex.malowanki.game.scenes.Dialog;
import com.jalrabex.malowanki.game.scenes.MySprite;
import com.jalrabex.malowanki.game.scenes.SceneManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StampsMenu {
	private MySprite underBucket;
	Button trash;
	public void hideStampsContainer()
	{
		menu.hideStampsContainerImmediately();
	}
	private BottomStampsMenu menu;
	StampsMenu(final SceneManager manager)
	{
		ArrayList<StampsCategory> categories = new ArrayList<>();
		// A region name such as "cat/item" joins the category whose id equals "cat", and a new
		// category is created the first time an id appears.
		for(TextureAtlas.AtlasRegion r : manager.stampsAtlas.getRegions())
		{			
			String[] name = r.name.split("/");
			boolean found = false;
			for(StampsCategory cat : categories)
			{
				if(cat.getId().contentEquals(name[0]))
				{
					found = true;
					cat.addRegion(r);
					break;
				}
			}
			if(!found)
			{
				StampsCategory cat = new StampsCategory(name[0]);
				cat.addRegion(r);
				categories.add(cat);
			}	
		}
		
		for(StampsCategory cat : categories)
		{
			cat.sort();
		}
		
		// Categories are ordered by the integer before the first '_' in their representative
		// region's name, ascending, so that region must exist and its name must start with a
		// number.
		Collections.sort(categories,new Comparator<StampsCategory>() {

			@Override
			public int compare(StampsCategory o1, StampsCategory o2) {
				TextureAtlas.AtlasRegion r = o1.getRepresentative();
				String[] s = r.name.split("_");
				int value_1 = Integer.parseInt(s[0]);
				r = o2.getRepresentative();
				s = r.name.split("_");				
				int value_2 = Integer.parseInt(s[0]);
				if(value_1 == value_2)
					return 0;
				return value_1 > value_2 ? 1 : -1;
			}
		});
		
		// The runnable lets the bottom menu ask the drawing scene to hide it, without holding a
		// reference to the scene.
		Runnable hideMenuRunnable = new Runnable() {
			
			@Override
			public void run() {
				manager.drawingScene.hideBottomStampsMenu();
				
			}
		};
		
		menu = new BottomStampsMenu(manager,categories,hideMenuRunnable);
		for(MySprite m : menu.stamps)
			m.setScale(0.3f);
		
		TextureAtlas.AtlasRegion r = manager.atlas.findRegion("bucket");
		
		trash = new Button(manager)
		{
			public void onClick()
			{
				// The confirmation dialog opens only when the canvas holds a current stamp;
				// otherwise the click just ends the canvas touch.
				if(manager.drawingScene.canvas.currentStamp != null)
				{
					manager.playButtonClick();
					manager.addScene(new Dialog(manager, "remove_stamps")
					{
						@Override
						public void onOk()
						{
							// On confirm the trash icon pulses to 1.3x and back over 0.4 s, the
							// stamp is removed and the bucket sound plays.
							trash.addAction(Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
							manager.drawingScene.canvas.trashStamp();
							manager.playSound(manager.bucketSound);
							onClose();
						}
	
						public void onClose()
						{
							// Closing always ends the canvas touch and removes the dialog from the
							// scene manager, on OK as well as cancel.
							manager.drawingScene.canvas.touchUp();
							manager.deleteScene(this);
						}
					}.setTypeOk().dontPlayClick());
				}
				else
				{
					manager.drawingScene.canvas.touchUp();
				}
				
			}
		}.texture(r).setPos(15, Palette.YPOS - 200 + 12).dontPlayClick();
		underBucket = new MySprite(manager.atlas.findRegion("under_bucket"));
		underBucket.setPosition(0, Palette.YPOS - 200);
	}
	void render(SpriteBatch spriteBatch)
	{
		menu.render(spriteBatch);
		// The trash is drawn after underBucket so it sits on top of it.
		underBucket.draw(spriteBatch);
		trash.render(spriteBatch);
	}
	public void show()
	{
		menu.show(0.5f);
		// Old actions are cleared first so a slide still running from hide cannot pull against
		// this one.
		trash.clearActions();
		trash.addAction(Actions.moveTo(15, Palette.YPOS + 12, 0.5f));
		underBucket.clearActions();
		underBucket.addAction(Actions.moveTo(0,Palette.YPOS,0.5f));
	}
	public void hide()
	{
		menu.hide(0.5f);
		trash.clearActions();
		trash.addAction(Actions.moveTo(15, Palette.YPOS - 200 + 12, 0.5f));
		underBucket.clearActions();
		underBucket.addAction(Actions.moveTo(0,Palette.YPOS - 200,0.5f));
	}
	public boolean fling(float velocityX, float touchY)
	{
		return menu.fling(velocityX, touchY);
	}
	public boolean touchUp(int x, int y)
	{
		boolean b = menu.touchUp(x, y);
		// The non-short-circuit OR lets the trash button see the touch even when the menu already
		// handled it.
		b |= trash.handleClick(x, y);
		return b;
	}
	public void touchDown(int x,int y)
	{
		menu.touchDown(x, y);
	}
	/**
	 * With top set the trash slides out of view, otherwise it slides into view.
	 */
	public void reset(boolean top) {
		menu.reset(top);
		if(top)
			hide();
		else
			show();
		
	}
	public class StampsCategory
	{
		private TextureAtlas.AtlasRegion representativeRegion;
		private final String id;
		private ArrayList<TextureAtlas.AtlasRegion> regions;
		public StampsCategory(String id)
		{
			this.id = id;
			regions = new ArrayList<>();
		}
		public String getId()
		{
			return id;
		}
		public String getIdWithoutNumber()
		{
			// Returns the text after the first '_', e.g. "02_animals" gives "animals"; an id
			// without '_' is returned whole, as indexOf gives -1.
			return id.substring(id.indexOf('_') + 1);
		}
		public void addRegion(TextureAtlas.AtlasRegion region)
		{
			// A region whose name ends with "main" becomes the category's representative and is
			// kept out of the stamp list; a later one replaces an earlier one.
			if(region.name.endsWith("main"))
				representativeRegion = region;
			else
				regions.add(region);
		}
		public ArrayList<TextureAtlas.AtlasRegion> getRegions()
		{
			return regions;
		}
		public TextureAtlas.AtlasRegion getRepresentative()
		{
			return representativeRegion;
		}

		public void sort() {
			Collections.sort(regions, new Comparator<TextureAtlas.AtlasRegion>() {
				@Override
				public int compare(TextureAtlas.AtlasRegion o1, TextureAtlas.AtlasRegion o2) {
					String[] s1 = o1.name.split("_");
					int value_1 = Integer.parseInt(s1[s1.length-1]);
					String[] s2 = o2.name.split("_");
					int value_2 = Integer.parseInt(s2[s2.length-1]);
					// Sorts by the number after the last '_', highest first; e.g. endings 1, 3, 2
					// come out as 3, 2, 1.
					return value_1 > value_2 ? -1 : 1;
				}
			});
		}
	}
}
