/*
 * A drawable board cell that shows a base texture and can fade to a second "doubled" texture,
 * switching its cell type to match. setDoubleValues supplies the second texture and type;
 * setDoubled starts a one-second alpha animation and writes the new type's ordinal into the
 * board's cells grid, so later scoring uses it. draw reads the animation value each frame and
 * paints the overlay over the base.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import android.util.Log;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;

public class GameCell extends Actor {

    private TextureRegion normalRegion;
    private TextureRegion doubledRegion;

    private GameBoard myGameBoard;

    private int myCellX;
    private int myCellY;

    /**
     * Current type is normalType or doubledType, switched by setDoubled.
     */
    private GameBoard.CellType type = GameBoard.CellType.centerCell;
    private GameBoard.CellType normalType = GameBoard.CellType.centerCell;
    private GameBoard.CellType doubledType = GameBoard.CellType.centerCell;

    private FloatAction alphaAction = new FloatAction();
    /**
     * Overlay opacity, 0 hidden to 1 shown; draw updates it from alphaAction.
     */
    private float doubledAlpha = 0;

    public GameCell(TextureRegion theRegion, GameBoard.CellType theType, GameBoard givenGame, int myX, int myY) {
        super();
        normalRegion = theRegion;
        normalType = theType;
        myGameBoard = givenGame;
        myCellX = myX;
        myCellY = myY;
        setWidth(theRegion.getRegionWidth());
        setHeight(theRegion.getRegionHeight());

        type = normalType;
    }

    public GameBoard.CellType getType() {
        return type;
    }

    /**
     * Must run before setDoubled(true), which otherwise logs an error and changes nothing.
     */
    public void setDoubleValues(TextureRegion doubled, GameBoard.CellType doubledTypeGiven) {
        doubledRegion = doubled;
        doubledType = doubledTypeGiven;
    }

    public void setDoubled(Boolean isDoubled) {
        float targetAlpha;
        if(isDoubled){
            if(doubledRegion == null){
                Log.e("GameCell","Doubled region is null!!");
                return;
            }
            type = doubledType;
            targetAlpha = 1f;
        }else{
            type = normalType;
            targetAlpha = 0f;
        }
        // The fade starts from the current opacity, so toggling mid-fade reverses smoothly instead
        // of jumping.
        alphaAction.setStart(doubledAlpha);
        alphaAction.setEnd(targetAlpha);
        alphaAction.setDuration(1f);
        alphaAction.setInterpolation(Interpolation.pow2Out);
        // Removing before re-adding keeps the single action instance attached to the actor only
        // once.
        removeAction(alphaAction);
        alphaAction.restart();
        addAction(alphaAction);

        // Keeps the board's cell grid in step with the visible type.
        myGameBoard.cells[myCellX][myCellY] = type.ordinal();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {

        batch.setColor(1,1,1,getColor().a*parentAlpha);
        batch.draw(normalRegion, getX(), getY());

        // Copies the animated value until the overlay reaches the target opacity.
        if (alphaAction.getDuration() > 0f) {
            if (doubledAlpha != alphaAction.getEnd()) {
                doubledAlpha = alphaAction.getValue();
            }
        }

        if (doubledRegion != null && doubledAlpha != 0f) {
            batch.setColor(1f, 1f, 1f, doubledAlpha * parentAlpha);
            batch.draw(doubledRegion, getX(), getY());
        }

        // Restores the batch colour so later draws are not tinted by this cell's alpha.
        batch.setColor(1,1,1,parentAlpha);
    }

}
