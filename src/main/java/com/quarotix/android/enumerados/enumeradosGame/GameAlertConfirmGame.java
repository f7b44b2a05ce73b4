/*
 * Builds a confirmation dialog in which the player also picks a chat icon before accepting. The
 * constructor sizes the alert from a stretched nine-patch and adds cancel and OK buttons. It lays
 * out twelve icon buttons in a horizontally scrolling pane, as two pages of two rows by three
 * columns, and adds two page indicator dots. The icon buttons share one ButtonGroup. setActivePage
 * only moves the dots, and okClicked reads the checked button's name back as an icon number, hands
 * it to parentGame with the request token, then removes the dialog.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Align;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

public class GameAlertConfirmGame extends GameAlert {
    
private String languageDir=null;
	
    private ButtonGroup chatIconsGroup;
    private GameScrollPane chatIconsPanel;
    /**
     * The indicator dots are not touchable, so they change only through setActivePage.
     */
    private CheckBox page1Checkbox;
    private CheckBox page2Checkbox;

/**
 * languageDir must not be null, since equals is called on it for each font choice.
 */
public GameAlertConfirmGame(String message, EnumeradosGame parent, Texture uiAtlas, Texture chatEmoticonsTexture, String requestToken,String languageDir) {

	    this.languageDir=languageDir;
        this.requestToken = requestToken;
        this.parentGame = parent;
        
        float ScreenWidth = parentGame.getScreenWidth();
        float ScreenHeight = parentGame.getScreenHeight();
        
        // Background Veil
        TextureRegion backVeilRegion = new TextureRegion(uiAtlas, 472, 152, 40, 40);
        GameActor backVeil = new GameActor(backVeilRegion);
        backVeil.setBounds(-ScreenWidth, -ScreenHeight, 3*ScreenWidth, 3*ScreenHeight);
        this.addActor(backVeil);
        
        
        TextureRegion region = new TextureRegion(uiAtlas, 0, 0, 373, 239); //373;239
        // Splits of 8, 8, 90 and 145 leave a 4-unit middle band of the 239-unit region, and that
        // band stretches so the height becomes 440 while the width stays 373.
        NinePatch  backgroundpatch = new NinePatch(region, 8, 8, 90, 145);     
        GameActor background = new GameActor(backgroundpatch);
        background.setX(0f);background.setY(0f);background.setWidth(373f);background.setHeight(440f);
        this.addActor(background);
        
        float width = background.getWidth();
        float height = background.getHeight();
        
        // The alert size is taken from the background, so changing the background height resizes
        // and recentres the whole dialog.
        setWidth(width); setHeight(height);
        setX((ScreenWidth - width) / 2.0f); setY((ScreenHeight - height) / 2.0f);
        
        // Title Text
        Skin skin = new Skin();    
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.fontColor = Color.DARK_GRAY;
        if(languageDir.equals("ja") ){
        	labelStyle.font=FontsManager.getInstance().getFont(26);
        }else{
        	labelStyle.font=FontsManager.getInstance().getFont(33);
        }
        Label messageLabel = new Label("", labelStyle);
        messageLabel.setBounds(0, 28, getWidth(), 78);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.top);
        messageLabel.setText(message);
        this.addActor(messageLabel);
        
        float xPadding=103f, yPadding=10f;
        
        // Cancel Button
        TextureRegion cancelButtonRegion = new TextureRegion(uiAtlas, 442, 0, 70, 70);
        cancelButtonRegion.flip(false, true);
        skin.add("cancelButton", cancelButtonRegion);
        Button.ButtonStyle cancelStyle = new Button.ButtonStyle();
        cancelStyle.down = skin.newDrawable("cancelButton", 0.6f, 0.6f, 0.6f, 1.0f);
        cancelStyle.up = skin.getDrawable("cancelButton");
        Button cancelButton = new Button(cancelStyle);
        cancelButton.setName("cancel_button");

        // Both buttons sit 10 units in from the far edge at y = 440 - 10 - 70 = 360; cancel starts
        // 103 units from the left.
        cancelButton.setBounds(xPadding, height-yPadding-cancelButtonRegion.getRegionHeight(), cancelButtonRegion.getRegionWidth(), cancelButtonRegion.getRegionHeight());
        cancelButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            	
                cancelClicked();
            }
        });
        this.addActor(cancelButton);

        // Ok Button
        TextureRegion okButtonRegion = new TextureRegion(uiAtlas, 442, 76, 70, 70);	
        okButtonRegion.flip(false, true);
        skin.add("okButton", okButtonRegion);
        Button.ButtonStyle okStyle = new Button.ButtonStyle();
        okStyle.down = skin.newDrawable("okButton", 0.6f, 0.6f, 0.6f, 1.0f);
        okStyle.up = skin.getDrawable("okButton");
        Button okButton = new Button(okStyle);
        okButton.setName("ok_button");
        // x = 373 - 70 - 103 = 200, which mirrors the cancel button 103 units from the right and
        // leaves a 27-unit gap after cancel, which ends at 173.
        okButton.setBounds(width-okButtonRegion.getRegionWidth()-xPadding, height-yPadding-okButtonRegion.getRegionHeight(), okButtonRegion.getRegionWidth(), okButtonRegion.getRegionHeight());
        okButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
            	
                okClicked();
            }
        });
        this.addActor(okButton);
        
        /*Seleccion del icono del chat*/
        float scale = 0.73f;
        float scale2 = 0.78f;
        int buttonsWidth = 135;
        int buttonsHeight = 158;
        int numPages = 2;
        int rows = 2;
        int cols = 3;
        int counter = 0;
        int marginWidth = 15;
        int xRowOffset = 0;
        chatIconsGroup = new ButtonGroup();
        Group containedGroup = new Group();
        TextureRegion bgRegionOff = new TextureRegion(uiAtlas, 0, 239, buttonsWidth, buttonsHeight);
        bgRegionOff.flip(false, true);
        skin.add("bgBtnOff", bgRegionOff);
        TextureRegion bgRegionOn = new TextureRegion(uiAtlas, 135, 239, buttonsWidth, buttonsHeight);
        bgRegionOn.flip(false, true);
        skin.add("bgBtnOn", bgRegionOn);
        Button.ButtonStyle bs = new Button.ButtonStyle();
        bs.up = skin.getDrawable("bgBtnOff");
        bs.checked = skin.newDrawable("bgBtnOn");
        for (int page = 0; page < numPages; page++) {
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // Integer division already truncates, so this equals counter / 4: the icon
                    // sheet is read four icons per row, independent of the three-column button
                    // layout.
                    int currentRow = (int) Math.floor(counter / 4);
                    Button bt = new Button(bs);
                    bt.setName("iconBtn" + counter);
                    // At scale 0.73 each button is 98.55 by 115.34. Columns start at x = 15,
                    // 128.55 and 242.1 plus the page offset, and rows start at y = 0 and 115.34.
                    bt.setBounds(
                            xRowOffset + (col*buttonsWidth*scale) + (col*marginWidth + marginWidth),
                            0 + (row*buttonsHeight*scale),
                            buttonsWidth*scale,
                            buttonsHeight*scale
                    );
                    // Picks the counter-th 128 by 135 cell: counter 5 gives row 1, x = 640 - 512 =
                    // 128, y = 135; counter 11 gives x = 384, y = 270.
                    TextureRegion iconRegion = new TextureRegion(chatEmoticonsTexture, (counter*128)+0-(currentRow*512), currentRow*135+0,128,135);
                    iconRegion.flip(false, true);
                    GameActor icon = new GameActor(iconRegion);
                    // Centres the 99.84 by 105.3 icon inside the button, which gives x = -0.645,
                    // then shifts it 6 units toward y = 0.
                    icon.setBounds (0+ (buttonsWidth*scale - iconRegion.getRegionWidth()*scale2) / 2f, 0+ (buttonsHeight*scale - iconRegion.getRegionHeight()*scale2) / 2f-6f, iconRegion.getRegionWidth()*scale2, iconRegion.getRegionHeight()*scale2);
                    bt.addActor(icon);
                    counter++;
                    chatIconsGroup.add(bt);
                    containedGroup.addActor(bt);
                }
            }
            // The compound assignment truncates to int: each page adds 295.65 + 45 = 340.65, so
            // the offset becomes 340 and then 680.
            xRowOffset += ((buttonsWidth*cols)*scale)+(marginWidth*3);
        }
        // 695 units wide, which is the last page's offset plus one margin; the height stays 0.
        int containedWidth = xRowOffset + marginWidth;
        int containedHeight = 0;
        containedGroup.setBounds(0, 0, containedWidth, containedHeight);

        chatIconsPanel = new GameScrollPane(containedGroup);
        chatIconsPanel.setParent(this);
        // The pane covers x 8 to 365 and y 95 to 335 of the 373 by 440 dialog.
        chatIconsPanel.setBounds(8, 95, width - 16, height - 200);
        // Overscroll is allowed only horizontally, the direction in which the pages run.
        chatIconsPanel.setOverscroll(true, false);
        chatIconsPanel.setupOverscroll(30, 30, 200);
        ArrayList<Integer> bounds = new ArrayList<Integer>();
        bounds.add(0);
        // With xRowOffset at 680, the three values are 0, (340 + 15) / 2 = 177 and 695, all in
        // integer arithmetic.
        bounds.add((xRowOffset/2+marginWidth)/2);
        bounds.add(xRowOffset+marginWidth);
        chatIconsPanel.setBounds(bounds.toArray(new Integer[bounds.size()]));
        this.addActor(chatIconsPanel);

        TextureRegion whiteGradientRegionLeft = new TextureRegion(uiAtlas, 405, 1, 16, 16);
        whiteGradientRegionLeft.flip(false, true);
        GameActor leftBorder = new GameActor(whiteGradientRegionLeft);
        // The gradient strips overlap the left and right edges of the scroll pane; the right strip
        // is the same region flipped horizontally.
        leftBorder.setBounds(7f, 90f, 20f, 240f);
        this.addActor(leftBorder);

        TextureRegion whiteGradientRegionRight = new TextureRegion(uiAtlas, 405, 1, 16, 16);
        whiteGradientRegionRight.flip(true, true);
        GameActor rightBorder = new GameActor(whiteGradientRegionRight);
        rightBorder.setBounds(width-26f, 90, 20f, 240f);
        this.addActor(rightBorder);
        
        
        TextureRegion CircleOnRegion = new TextureRegion(uiAtlas, 388, 0, 15, 16);
        CircleOnRegion.flip(false, true);
        
        TextureRegion CircleOffRegion = new TextureRegion(uiAtlas, 373, 0, 15, 16);
        CircleOffRegion.flip(false, true);
        
        CheckBox.CheckBoxStyle cbs = new CheckBox.CheckBoxStyle();
        cbs.checkboxOff = new TextureRegionDrawable(CircleOffRegion);
        cbs.checkboxOn = new TextureRegionDrawable(CircleOnRegion);
        cbs.fontColor = Color.DARK_GRAY;
        cbs.checkedFontColor = Color.DARK_GRAY;
        if(languageDir.equals("ja") ){
        	cbs.font=FontsManager.getInstance().getFont(26);
        }else{
        	cbs.font=FontsManager.getInstance().getFont(24);
        }
        page1Checkbox = new CheckBox("", cbs);
        page1Checkbox.setTouchable(Touchable.disabled);
        page1Checkbox.setChecked(true);
        // The dots sit 13 units either side of (373 - 15) / 2 = 179, at x = 166 and 192, scaled to
        // 11.7 by 12.48.
        page1Checkbox.setBounds(((width-15f)/2f)-13f,330, 15f*scale2, 16f*scale2);
        this.addActor(page1Checkbox);
         	
        page2Checkbox = new CheckBox("", cbs);
        page2Checkbox.setTouchable(Touchable.disabled);
        page2Checkbox.setChecked(false);
        page2Checkbox.setBounds(((width-15f)/2f)+13f,330, 15f*scale2, 16f*scale2);
        this.addActor(page2Checkbox);

        popMe();
    }
    
   
    /**
     * Any index below 1 marks the first page and every other index marks the second. Both dots are
     * set explicitly because they share no ButtonGroup.
     */
    public void setActivePage(int pageIndex) {
        if (pageIndex < 1) {
            page1Checkbox.setChecked(true);
            page2Checkbox.setChecked(false);
        } else {
            page1Checkbox.setChecked(false);
            page2Checkbox.setChecked(true);
        }
    }
    
  
    protected void okClicked() {
        // A checked icon button must exist here. Its name, such as iconBtn7, splits on the prefix
        // into an empty string and 7, and that 7 is parsed as the icon number.
        int selectedIconNum = Integer.parseInt(chatIconsGroup.getChecked().getName().split("iconBtn")[1]);
        // The icon is stored on parentGame before onAlertOk receives the constructor's token, and
        // only then does the dialog remove itself.
        parentGame.setCurrentChatIcon(selectedIconNum);
        parentGame.onAlertOk(requestToken);
        remove();
    }
}
