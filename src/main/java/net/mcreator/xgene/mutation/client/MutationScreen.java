/*
 * Shows the player's owned mutations and lets them inspect each gene's abilities and bind those
 * abilities to loadout keys. The whole window is laid out in fixed `RetroMenuLayout` coordinates.
 * `render` translates and scales the pose to fit that layout, and every mouse handler maps screen
 * positions back through `view.localX`/`localY`. `refresh` runs before every frame and every
 * click. It rebuilds visibility, labels, selection and the fallback `browsing`/`inspected` choices
 * from `MutationClient.data()`. Buttons change only local view state (tab, paging, help, clear
 * mode) or send a `MutationNetwork`/`CharacterNetwork` request, so bound keys and selections
 * change only when the client data changes.
 */
package net.mcreator.xgene.mutation.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.mcreator.xgene.mutation.Ability;
import net.mcreator.xgene.mutation.CharacterConfig;
import net.mcreator.xgene.mutation.CharacterNetwork;
import net.mcreator.xgene.mutation.CharacterRules;
import net.mcreator.xgene.mutation.ClawPowers;
import net.mcreator.xgene.mutation.ElementalSettings;
import net.mcreator.xgene.mutation.EnergyPowers;
import net.mcreator.xgene.mutation.MagneticSettings;
import net.mcreator.xgene.mutation.MagneticSources;
import net.mcreator.xgene.mutation.Mutation;
import net.mcreator.xgene.mutation.MutationClassification;
import net.mcreator.xgene.mutation.MutationData;
import net.mcreator.xgene.mutation.MutationLoadouts;
import net.mcreator.xgene.mutation.MutationNetwork;
import net.mcreator.xgene.mutation.PhasingSettings;
import net.mcreator.xgene.mutation.RegenerationRules;
import net.mcreator.xgene.mutation.SpeedPowers;
import net.mcreator.xgene.mutation.WeatherSettings;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class MutationScreen extends XGeneScreen {
    /**
     * Each constant's ordinal is also its index in `tabs` and in the `names` array built in
     * `init`, so the order here sets the tab button order; `BINDINGS` is shown as "Loadouts".
     */
    private enum Tab { OVERVIEW, ABILITIES, PASSIVES, BINDINGS }
    /**
     * Holds every widget made through `button`, so `refresh` can reset visibility and `active` on
     * all of them in one loop before hiding specific ones.
     */
    private final List<RetroGui.Control> controls = new ArrayList<>();
    /**
     * The array lengths are the page sizes the paging arithmetic relies on: 7 gene rows, 3 ability
     * rows, 8 binding keys (matching the `0..7` slot loops), 2 claw lanes and 3 loadout profiles.
     */
    private final RetroGui.Control[] genes = new RetroGui.Control[RetroMenuLayout.GENE_ROWS], abilities = new RetroGui.Control[RetroMenuLayout.ABILITY_ROWS],
            tabs = new RetroGui.Control[Tab.values().length], bindings = new RetroGui.Control[8],
            claws = new RetroGui.Control[2], profiles = new RetroGui.Control[MutationLoadouts.COUNT];
    private RetroGui.Control clearKey, hudVisibility;
    /**
     * When true, clicking a binding key sends an empty assignment for that key; clicking an
     * ability row turns it back off.
     */
    private boolean clearing;
    private RetroGui.Control previousGene, nextGene, previousAbility, nextAbility, select, helpClose, magneticOption;
    private RetroMenuLayout.View view;
    /**
     * The gene shown in the right panel; may be null when the player owns nothing or has no
     * X-Gene.
     */
    private Mutation browsing;
    /**
     * The highlighted ability of `browsing`; `refresh` replaces it with the first listed ability
     * whenever it is null or not in the current tab's list.
     */
    private Ability inspected;
    private Tab tab = Tab.OVERVIEW;
    /**
     * Index of the first owned gene in row 0, and index of the first listed ability in ability row
     * 0.
     */
    private int offset, abilityOffset;
    /**
     * `reservoirFull` stores last frame's "absorption reservoir full" state so `drawWindow` can
     * detect the moment it becomes full.
     */
    private boolean help, scanlines = true, reservoirFull;
    /**
     * Game tick until which the full reservoir bar keeps flashing.
     */
    private long reservoirPulseUntil;
    /**
     * Every control goes through `button`, which registers it as a renderable widget and records
     * it in `controls`.
     */
    MutationScreen() { super(Component.literal("X-Gene - Mutation Manager")); } private RetroGui.Control button(int x,int y,int w,int h,String text,Button.OnPress action){RetroGui.Control c=addRenderableWidget(new RetroGui.Control(x,y,w,h,text,action));controls.add(c);return c;}
    /**
     * `controls` is emptied so it matches only the widgets created in this pass. The top-right "?"
     * and "x" buttons open help and close the screen.
     */
    @Override protected void init(){view=RetroMenuLayout.fit(width,height,minecraft.getWindow().getWidth(),minecraft.getWindow().getHeight());controls.clear();int x=RetroMenuLayout.WINDOW.x(),y=RetroMenuLayout.WINDOW.y();button(x+472,y+4,16,14,"?",b->help=true);button(x+490,y+4,16,14,"x",b->onClose());
        // "Gene" jumps the list to the page holding `browsing`: for owned index 9, offset becomes
        // (9/7)*7 = 7 and focus goes to row 9 % 7 = 2. "View" toggles scanlines, and "Character"
        // sends an "open" request.
        button(x+7,y+21,33,13,"Gene",b->{int i=MutationClient.data().owned().indexOf(browsing);if(i>=0){offset=(i/RetroMenuLayout.GENE_ROWS)*RetroMenuLayout.GENE_ROWS;setFocused(genes[i%RetroMenuLayout.GENE_ROWS]);}});button(x+42,y+21,33,13,"View",b->scanlines=!scanlines);button(x+77,y+21,33,13,"Help",b->help=true);button(x+112,y+21,70,13,"Character",b->CharacterNetwork.send("open",0,0L));hudVisibility=button(x+187,y+21,96,13,"",b->LoadoutHud.toggle());button(x+288,y+21,104,13,Component.translatable("screen.xgene.customization").getString(),b->minecraft.setScreen(new CustomizationScreen(this)));
        // A gene row picks owned index `offset + slot`; the bound check protects against the owned
        // list having shrunk since the last refresh.
        for(int i=0;i<genes.length;i++){final int slot=i;genes[i]=button(RetroMenuLayout.LIST.x()+3,RetroMenuLayout.LIST.y()+3+i*RetroMenuLayout.GENE_ROW_HEIGHT,RetroMenuLayout.LIST.width()-6,18,"",b->{List<Mutation>o=MutationClient.data().owned();if(offset+slot<o.size())browse(o.get(offset+slot));});genes[i].list=true;}
        // The list arrows page by a full 7 rows. Choosing a tab resets ability paging and
        // `inspected` so `refresh` reselects for the new list. A profile button sends its
        // zero-based index as the LOADOUT argument.
        previousGene=button(RetroMenuLayout.LIST.x(),y+191,19,14,"<",b->scroll(-RetroMenuLayout.GENE_ROWS));nextGene=button(RetroMenuLayout.LIST.right()-19,y+191,19,14,">",b->scroll(RetroMenuLayout.GENE_ROWS));String[]names={"Overview","Abilities","Passives","Loadouts"};for(int i=0;i<tabs.length;i++){Tab choice=Tab.values()[i];tabs[i]=button(RetroMenuLayout.PANEL.x()+4+i*69,y+99,68,17,names[i],b->{tab=choice;abilityOffset=0;inspected=null;});} for(int i=0;i<profiles.length;i++){final int set=i;profiles[i]=button(RetroMenuLayout.PANEL.x()+8+i*78,RetroMenuLayout.PANEL.y()+5,76,16,"Loadout "+(i+1),b->MutationNetwork.send(MutationNetwork.Action.LOADOUT,set,""));} clearKey=button(RetroMenuLayout.PANEL.right()-100,RetroMenuLayout.PANEL.y()+5,92,16,"Clear key",b->clearing=!clearing);
        // An ability row inspects entry `abilityOffset + slot` of the current tab's list and
        // leaves clear mode; the arrows page by 3.
        for(int i=0;i<abilities.length;i++){final int slot=i;abilities[i]=button(RetroMenuLayout.PANEL.x()+5,RetroMenuLayout.PANEL.y()+5+i*17,RetroMenuLayout.PANEL.width()-10,17,"",b->{List<Ability>a=shownAbilities();if(abilityOffset+slot<a.size()){inspected=a.get(abilityOffset+slot);clearing=false;}});abilities[i].list=true;} previousAbility=button(RetroMenuLayout.PANEL.x()+5,RetroMenuLayout.PANEL.y()+60,19,13,"<",b->scrollAbilities(-RetroMenuLayout.ABILITY_ROWS));nextAbility=button(RetroMenuLayout.PANEL.right()-24,RetroMenuLayout.PANEL.y()+60,19,13,">",b->scrollAbilities(RetroMenuLayout.ABILITY_ROWS));
        // A binding click sends the key slot with payload "activeLoadout|geneId:abilityName", or
        // "activeLoadout|" in clear mode. `canBind` checks that `browsing` and `inspected` are
        // non-null before they are used. Claw buttons send lane 0 for left and 1 for right. The
        // magnetic button sends MAGNETIC_SENSE for the two sensing abilities and MAGNETIC_MODE
        // otherwise.
        for(int i=0;i<bindings.length;i++){final int slot=i;bindings[i]=button(RetroMenuLayout.PANEL.x()+8+i*43,RetroMenuLayout.PANEL.y()+94,41,17,"",b->{MutationData d=MutationClient.data();if(clearing||canBind(d))MutationNetwork.send(MutationNetwork.Action.BIND,slot,MutationLoadouts.active(d)+"|"+(clearing?"":browsing.id+":"+inspected.name()));});} for(int i=0;i<claws.length;i++){final int lane=i;claws[i]=button(RetroMenuLayout.PANEL.x()+9+i*173,RetroMenuLayout.ACTIONS.y(),162,16,"",b->MutationNetwork.send(MutationNetwork.Action.CLAW_LAYOUT,lane,""));} magneticOption=button(RetroMenuLayout.PANEL.x()+8,RetroMenuLayout.PANEL.y()+107,RetroMenuLayout.PANEL.width()-16,14,"",b->MutationNetwork.send(inspected==Ability.MAG_METAL_SENSE||inspected==Ability.MAG_EM_PERCEPTION?MutationNetwork.Action.MAGNETIC_SENSE:MutationNetwork.Action.MAGNETIC_MODE,0,""));
        // "Select gene" asks the server to select `browsing` by id, only while the player still
        // owns it. `refresh` at the end sets the first visible state before anything is drawn.
        select=button(RetroMenuLayout.ACTIONS.right()-94,RetroMenuLayout.ACTIONS.y(),94,RetroMenuLayout.ACTIONS.height(),"Select gene",b->{if(browsing!=null&&MutationClient.data().owns(browsing))MutationNetwork.send(MutationNetwork.Action.SELECT,0,browsing.id);});helpClose=button(x+218,y+194,76,18,"OK",b->help=false);refresh();}
    /**
     * Returns early for the same gene so the inspected ability and paging survive repeated clicks.
     * A gene without controllable powers jumps from Abilities or Loadouts to Passives; Overview is
     * kept.
     */
    private void browse(Mutation next){if(browsing==next)return;browsing=next;inspected=null;abilityOffset=0;if(next!=null&&!next.controllable()&&tab!=Tab.OVERVIEW)tab=Tab.PASSIVES;}
    /**
     * Passives lists `passives()`, while Abilities and Loadouts both list `castable()`; with no
     * gene browsed the list is empty.
     */
    private List<Ability>shownAbilities(){return browsing==null?List.of():switch(tab){case PASSIVES->browsing.passives();case BINDINGS->browsing.castable();default->browsing.castable();};}
    /**
     * Clamps to [0, owned - 7] so the last page is always full. With 10 genes, offset 0 + 7 gives
     * min(3, 7) = 3, showing genes 4-10.
     */
    private void scroll(int by){offset=Math.max(0,Math.min(Math.max(0,MutationClient.data().owned().size()-RetroMenuLayout.GENE_ROWS),offset+by));}
    /**
     * Same clamp with a page of 3: with 5 abilities, 0 + 3 becomes min(2, 3) = 2.
     */
    private void scrollAbilities(int by){abilityOffset=Math.max(0,Math.min(Math.max(0,shownAbilities().size()-RetroMenuLayout.ABILITY_ROWS),abilityOffset+by));}
    /**
     * Binding needs an owned browsed gene and a castable inspected ability that `available`
     * reports as usable for this data and gene.
     */
    private boolean canBind(MutationData data){return browsing!=null&&data.owns(browsing)&&inspected!=null&&browsing.castable().contains(inspected)&&inspected.available(data,browsing);}

    /**
     * A player without an X-Gene has nothing browsed. Otherwise a lost or missing gene falls back
     * to the selected gene if owned, then to the first owned one. `offset` is re-clamped in case
     * genes were removed. All controls are reset to visible unless help is open, and active,
     * before the specific rules below. Gene rows show title and level, highlighting `browsing`.
     */
    private void refresh(){MutationData data=MutationClient.data();var owned=data.owned();if(!data.mutant()){browsing=null;inspected=null;}else if(browsing==null||!data.owns(browsing))browse(data.selected()!=null&&data.owns(data.selected())?data.selected():owned.stream().findFirst().orElse(null));offset=Math.min(offset,Math.max(0,owned.size()-RetroMenuLayout.GENE_ROWS));for(var control:controls){control.visible=!help;control.active=true;}helpClose.visible=help;hudVisibility.setMessage(Component.literal("Loadout HUD: "+(LoadoutHud.visible()?"On":"Off")));for(int i=0;i<genes.length;i++){RetroGui.Control b=genes[i];b.visible=!help&&data.mutant()&&offset+i<owned.size();if(b.visible){Mutation m=owned.get(offset+i);b.setMessage(Component.literal(m.title));b.trailing=Integer.toString(data.level(m));b.selected=m==browsing;}}previousGene.active=offset>0;nextGene.active=offset+RetroMenuLayout.GENE_ROWS<owned.size();
        // Tabs appear only with a browsed gene; profile buttons and "Clear key" appear only on the
        // Loadouts tab. Ability rows move down from `PANEL.y+5` to `+24` there to make room for
        // the profile buttons at `PANEL.y+5`, and the arrows move from `+60` to `+77` accordingly.
        // Arrows show only when more than 3 abilities exist.
        for(int i=0;i<tabs.length;i++){tabs[i].selected=tab.ordinal()==i;tabs[i].visible=!help&&browsing!=null;}for(int i=0;i<profiles.length;i++){profiles[i].visible=!help&&tab==Tab.BINDINGS;profiles[i].selected=MutationLoadouts.active(data)==i;}clearKey.visible=!help&&tab==Tab.BINDINGS;clearKey.selected=clearing;var castable=shownAbilities();if(inspected==null||!castable.contains(inspected))inspected=castable.stream().findFirst().orElse(null);abilityOffset=Math.min(abilityOffset,Math.max(0,castable.size()-RetroMenuLayout.ABILITY_ROWS));boolean listed=!help&&browsing!=null&&tab!=Tab.OVERVIEW;for(int i=0;i<abilities.length;i++){var b=abilities[i];b.setY(RetroMenuLayout.PANEL.y()+(tab==Tab.BINDINGS?24:5)+i*17);b.visible=listed&&abilityOffset+i<castable.size();if(b.visible){var ability=castable.get(abilityOffset+i);b.setMessage(Component.translatableWithFallback(MutationScreen.abilityKey(ability)+".name",ability.title));b.trailing=abilityStatus(data,ability);b.selected=inspected==ability;}}previousAbility.visible=nextAbility.visible=listed&&castable.size()>RetroMenuLayout.ABILITY_ROWS;previousAbility.setY(RetroMenuLayout.PANEL.y()+(tab==Tab.BINDINGS?77:60));nextAbility.setY(previousAbility.getY());previousAbility.active=abilityOffset>0;nextAbility.active=abilityOffset+RetroMenuLayout.ABILITY_ROWS<castable.size();
        // Key buttons are labelled with the key currently mapped to each `MutationClient.SLOTS`
        // entry. They are clickable in clear mode or when `canBind` passes. A key is highlighted
        // only when its slot holds exactly this gene and the inspected ability.
        for(int i=0;i<bindings.length;i++){bindings[i].visible=!help&&browsing!=null&&tab==Tab.BINDINGS;bindings[i].active=clearing||canBind(data);bindings[i].setMessage(MutationClient.SLOTS[i].getTranslatedKeyMessage());var binding=MutationLoadouts.slot(data,i);bindings[i].selected=!clearing&&binding!=null&&binding.gene()==browsing&&binding.ability()==inspected;}
        // Claw lane buttons appear on the Loadouts tab for claw genes and work only if `CLAWS` is
        // owned. The magnetic button appears on the Passives tab of `MAGNETISM`, and only while
        // one of the two sensing abilities is inspected.
        for(int i=0;i<claws.length;i++){claws[i].visible=!help&&tab==Tab.BINDINGS&&ClawPowers.isClaws(browsing);claws[i].active=data.owns(Mutation.CLAWS);claws[i].setMessage(Component.literal((i==0?"Left: ":"Right: ")+clawLabel(data.clawLayout(i==0))));}magneticOption.visible=!help&&browsing==Mutation.MAGNETISM&&tab==Tab.PASSIVES&&(inspected==Ability.MAG_METAL_SENSE||inspected==Ability.MAG_EM_PERCEPTION);magneticOption.setMessage(Component.literal(inspected==Ability.MAG_METAL_SENSE||inspected==Ability.MAG_EM_PERCEPTION?"Sense display: "+(data.magneticSense()?"On":"Off"):"Construct: "+data.magneticMode()+" (click to cycle)"));select.visible=false;select.active=data.mutant()&&browsing!=null&&data.selected()!=browsing;}
    /**
     * Refreshing every frame keeps the screen in step with data the server pushes while it is
     * open. The pose is translated and scaled so all drawing and widget rendering use layout
     * coordinates, with the mouse already converted to local space. Scanlines draw every third row
     * with a very low-alpha black fill.
     */
    @Override public void render(GuiGraphics g,int mx,int my,float partial){renderTransparentBackground(g);refresh();int lx=(int)view.localX(mx),ly=(int)view.localY(my);g.pose().pushPose();g.pose().translate(view.left(),view.top(),0.0);g.pose().scale((float)view.scale(),(float)view.scale(),1.0F);if(view.hardware())g.blit(RetroGui.COMPUTER,0,0,RetroMenuLayout.MACHINE_WIDTH,RetroMenuLayout.MACHINE_HEIGHT,0.0F,0.0F,352,224,352,224);drawWindow(g,lx,ly);super.render(g,lx,ly,partial);if(scanlines)for(int line=RetroMenuLayout.WINDOW.y()+3;line<RetroMenuLayout.WINDOW.bottom()-3;line+=3)g.fill(RetroMenuLayout.WINDOW.x()+3,line,RetroMenuLayout.WINDOW.right()-3,line+1,0x05000000);
        // The key tooltip is drawn after `popPose`, so it uses raw screen coordinates and is not
        // scaled. It only shows on the Loadouts tab, and only for the first hovered key.
        g.pose().popPose();if(help||tab!=Tab.BINDINGS||browsing==null)return;for(int i=0;i<bindings.length;i++)if(bindings[i].visible&&bindings[i].isMouseOver(lx,ly)){var b=MutationLoadouts.slot(MutationClient.data(),i);g.renderTooltip(font,Component.literal(MutationClient.SLOTS[i].getTranslatedKeyMessage().getString()+": "+(b==null?"Unassigned":b.ability().title+" ("+b.gene().title+")")),mx,my);return;}}
    /**
     * Draws the window frame and title bar, plus a right-aligned label saying whether the player
     * has an X-Gene.
     */
    private void drawWindow(GuiGraphics g,int mx,int my){MutationData data=MutationClient.data();int x=RetroMenuLayout.WINDOW.x(),y=RetroMenuLayout.WINDOW.y();RetroGui.frame(g,RetroGui.BASE,x,y,RetroMenuLayout.WINDOW.width(),RetroMenuLayout.WINDOW.height(),15,3);g.fill(x+3,y+3,RetroMenuLayout.WINDOW.right()-3,y+20,RetroGui.BLUE);text(g,"[X] X-Gene - Mutation Manager",x+7,y+7,RetroGui.WHITE);right(g,data.mutant()?"X-Gene detected":"No X-Gene",RetroMenuLayout.WINDOW.right()-9,y+24,RetroGui.MUTED);
        // The page label reads as one-based: offset 7 with 10 genes gives "8-10 / 10". The energy
        // absorption gene, or energy manipulation while absorption is owned, replaces the colour
        // swatch with a stored-energy reservoir bar. When that bar first becomes full,
        // `reservoirPulseUntil` is set 16 ticks ahead; during that window it turns white for 2
        // ticks out of every 4. While absorbing, two dots move inward from both ends, cycling
        // every 16 ticks. With no gene, a message explains why.
        RetroGui.frame(g,RetroGui.INSET,RetroMenuLayout.LIST.x(),RetroMenuLayout.LIST.y(),RetroMenuLayout.LIST.width(),RetroMenuLayout.LIST.height(),16,2);g.fill(RetroMenuLayout.LIST.x()+2,RetroMenuLayout.LIST.y()+2,RetroMenuLayout.LIST.right()-2,RetroMenuLayout.LIST.bottom()-2,RetroGui.PAPER);text(g,"Your mutations",RetroMenuLayout.LIST.x(),y+42,RetroGui.INK);var owned=data.owned();centered(g,owned.isEmpty()?"0 genes":offset+1+"-"+Math.min(offset+RetroMenuLayout.GENE_ROWS,owned.size())+" / "+owned.size(),RetroMenuLayout.LIST.x()+RetroMenuLayout.LIST.width()/2,y+194,RetroGui.MUTED);text(g,"Energy",RetroMenuLayout.LIST.x(),y+218,RetroGui.INK);right(g,data.energy()+" / "+data.maxEnergy(),RetroMenuLayout.LIST.right(),y+218,RetroGui.INK);RetroGui.meter(g,RetroMenuLayout.ENERGY,(float)data.energy()/data.maxEnergy());boolean energyView=browsing==Mutation.ENERGY_ABSORPTION||(browsing==Mutation.ENERGY_MANIPULATION&&data.owns(Mutation.ENERGY_ABSORPTION));if(!energyView){g.fill(RetroMenuLayout.LIST.x(),y+250,RetroMenuLayout.LIST.x()+7,y+257,0xFF000000|data.energyRgb());text(g,data.energycolour(),RetroMenuLayout.LIST.x()+12,y+250,RetroGui.MUTED);}if(energyView){double absorbed=CharacterClient.data().getDouble("absorbedEnergy"),max=CharacterClient.data().getDouble("absorptionMax");text(g,"Absorbed: "+(int)absorbed+"/"+(int)max,RetroMenuLayout.LIST.x(),y+241,RetroGui.INK);var meter=new RetroMenuLayout.Box(RetroMenuLayout.LIST.x(),y+253,RetroMenuLayout.LIST.width(),9);float fill=max<=0?0:(float)(absorbed/max);RetroGui.meter(g,meter,fill);long tick=minecraft.level==null?0:minecraft.level.getGameTime();boolean nowFull=max>0&&absorbed>=max;/* flash the reservoir bar briefly when it first fills up */if(nowFull&&!reservoirFull)reservoirPulseUntil=tick+16;reservoirFull=nowFull;int color=data.energyRgb();if(tick<reservoirPulseUntil&&tick%4<2)color=0xFFFFFF;g.fill(meter.x()+3,meter.y()+3,meter.x()+3+Math.round((meter.width()-6)*fill),meter.bottom()-3,0xFF000000|color);if(CharacterClient.data().getBoolean("absorbing")){int flow=(int)(tick%16);g.fill(meter.x()+flow,meter.y()+4,meter.x()+flow+1,meter.y()+5,0xFFEEEEEE);g.fill(meter.right()-flow-1,meter.y()+4,meter.right()-flow,meter.y()+5,0xFFEEEEEE);}} if(browsing!=null&&data.mutant())drawMutation(g,data);else{text(g,"No mutations available.",RetroMenuLayout.PANEL.x()+8,y+55,RetroGui.INK);wrapped(g,data.mutant()?"Your X-Gene has not manifested a mutation yet.":"This player does not currently have an active X-Gene.",RetroMenuLayout.PANEL.x()+8,y+76,RetroMenuLayout.PANEL.width()-16,4,RetroGui.MUTED);}
        // The status line starts with the active loadout. A hovered gene row replaces it, and a
        // hovered ability row replaces that, since it is checked later. It is cut to 400 px.
        RetroGui.frame(g,RetroGui.INSET,RetroMenuLayout.STATUS.x(),RetroMenuLayout.STATUS.y(),RetroMenuLayout.STATUS.width(),RetroMenuLayout.STATUS.height(),16,2);String status="Loadout "+(MutationLoadouts.active(data)+1)+" · Browse any gene to bind its powers.";for(var c:genes)if(c.visible&&c.isMouseOver(mx,my))status=c.getMessage().getString();for(var c:abilities)if(c.visible&&c.isMouseOver(mx,my))status=c.getMessage().getString();text(g,cut(status,400),RetroMenuLayout.STATUS.x()+4,RetroMenuLayout.STATUS.y()+2,RetroGui.MUTED);right(g,owned.size()+" genes",RetroMenuLayout.STATUS.right()-5,RetroMenuLayout.STATUS.y()+2,RetroGui.MUTED);if(help)drawHelp(g);}
    /**
     * The mastery bar shows progress within the current level: thresholds 100 and 250 with 175 XP
     * gives (175-100)/(250-100) = 0.5. At max level `next` equals `need`, so the bar is drawn full
     * and the division is skipped. The panel body depends on the tab; Loadouts on a claw gene goes
     * to `drawClaws`.
     */
    private void drawMutation(GuiGraphics g,MutationData data){int x=RetroMenuLayout.PANEL.x(),top=RetroMenuLayout.WINDOW.y();int level=data.level(browsing);text(g,browsing.category.toUpperCase(Locale.ROOT),x,top+42,RetroGui.MUTED);right(g,browsing.regenerationRarity(),RetroMenuLayout.PANEL.right(),top+42,0xFF755B23);MutationClassification kind=data.classification(browsing);String classText="Class: "+kind.title;text(g,cut(browsing.title,RetroMenuLayout.PANEL.width()-font.width(classText)-10),x,top+54,RetroGui.INK);right(g,classText,RetroMenuLayout.PANEL.right(),top+54,kind.color);int maxLevel=data.maxLevel(browsing);text(g,"Mastery "+level+" / "+maxLevel,x,top+71,RetroGui.INK);int need=browsing.threshold(level),next=level>=maxLevel?need:browsing.threshold(level+1);right(g,level>=maxLevel?"Potential reached":data.xp(browsing)+" / "+next+" XP",RetroMenuLayout.PANEL.right(),top+71,RetroGui.MUTED);RetroGui.meter(g,new RetroMenuLayout.Box(x,top+84,RetroMenuLayout.PANEL.width(),8),next==need?1:(float)(data.xp(browsing)-need)/(next-need));RetroGui.frame(g,RetroGui.RAISED,RetroMenuLayout.PANEL.x(),RetroMenuLayout.PANEL.y(),RetroMenuLayout.PANEL.width(),RetroMenuLayout.PANEL.height(),16,2);if(tab==Tab.OVERVIEW)drawOverview(g,data,level);else if(tab==Tab.BINDINGS&&ClawPowers.isClaws(browsing))drawClaws(g,data);else drawAbilities(g,data,level);
        // The footer is skipped on a claw gene's Loadouts tab, where the claw lane buttons sit in
        // the same `ACTIONS` row.
        String footer=!browsing.controllable()?"Passive powers apply automatically while owned":"Combat loadout "+(MutationLoadouts.active(data)+1)+" | H switches loadouts";if(tab!=Tab.BINDINGS||!ClawPowers.isClaws(browsing))text(g,cut(footer,RetroMenuLayout.ACTIONS.width()),RetroMenuLayout.ACTIONS.x(),RetroMenuLayout.ACTIONS.y()+5,RetroGui.MUTED);}
    /**
     * Regeneration genes show healing figures scaled by `mutationGrowth` with 5 and the configured
     * above-five scaling. The interval is divided by 20 to turn ticks into seconds, and the second
     * in-combat row passes 40, the ticks in its "2s" label. Speed, strength and toughness genes
     * get fixed rows. Any other gene shows how many of its abilities `available` reports, plus
     * metal mass against capacity for `MAGNETISM`.
     */
    private void drawOverview(GuiGraphics g,MutationData data,int level){int x=RetroMenuLayout.PANEL.x()+8,y=RetroMenuLayout.PANEL.y()+8,w=RetroMenuLayout.PANEL.width()-16;text(g,"Mutation overview",x,y,RetroGui.INK);wrapped(g,browsing.description,x,y+17,w,3,RetroGui.MUTED);List<String[]>rows=new ArrayList<>();String note="Class sets growth potential. Train mastery to unlock abilities.";if(browsing.regeneration()){double multiplier=CharacterRules.mutationGrowth(level,5,CharacterConfig.d("progression.mutationScalingAboveFive"));if(browsing==Mutation.REGENERATION||browsing==Mutation.ACCELERATED_REGENERATION)rows.add(new String[]{"Healing",number(multiplier)+" HP / "+number(RegenerationRules.interval(browsing,level)/20.0)+" seconds"});else{rows.add(new String[]{"In combat",Math.round(RegenerationRules.fractionPerSecond(browsing,0L)*multiplier*100)+"% max HP / sec"});rows.add(new String[]{"After 2s without damage",Math.round(RegenerationRules.fractionPerSecond(browsing,40L)*multiplier*100)+"% max HP / sec"});}rows.add(new String[]{"Passive energy cost","None"});note="Only your strongest owned regeneration gene heals passively.";}else if(browsing==Mutation.SPEED||browsing==Mutation.SUPER_SPEED||browsing==Mutation.SONIC_SPEED){rows.add(new String[]{"Movement multiplier","x"+number(data.speedMultiplier(browsing))});rows.add(new String[]{"While acceleration is active","Haste "+Math.min(5,level)});rows.add(new String[]{"Energy upkeep","1 / second"});note="Only one speed tier can be active at a time.";}else if(browsing==Mutation.STRENGTH||browsing==Mutation.ENHANCED_STRENGTH||browsing==Mutation.SUPER_STRENGTH){rows.add(new String[]{"Strongest owned melee multiplier","x"+number(data.strengthMultiplier())});rows.add(new String[]{"Energy cost","None"});}else if(browsing==Mutation.TOUGH||browsing==Mutation.SUPER_TOUGH){rows.add(new String[]{"Strongest owned Resistance",Integer.toString(data.resistanceLevel())});rows.add(new String[]{"Energy cost","None"});}else{rows.add(new String[]{"Abilities",Integer.toString(browsing.abilities.size())});rows.add(new String[]{"Unlocked",Long.toString(browsing.abilities.stream().filter(ability->ability.available(data,browsing)).count())});if(browsing==Mutation.MAGNETISM)rows.add(new String[]{"Metal mass",number(data.magneticMass())+" / "+number(CharacterConfig.d("magnetism.materials.reserveCapacity"))});}for(int i=0;i<rows.size();i++){text(g,rows.get(i)[0],x,y+57+i*14,RetroGui.INK);right(g,rows.get(i)[1],RetroMenuLayout.PANEL.right()-8,y+57+i*14,RetroGui.INK);}wrapped(g,note,x,y+95,w,2,RetroGui.MUTED);}
    /**
     * An empty list explains itself: an empty Passives tab, a gene with no assignable or passive
     * abilities, or a pointer to Passives. On Loadouts the footer gives binding instructions.
     * Otherwise cost and description are shown, with the description cut to one line when the
     * magnetic button takes the space below.
     */
    private void drawAbilities(GuiGraphics g,MutationData data,int level){int x=RetroMenuLayout.PANEL.x()+8,y=RetroMenuLayout.PANEL.y();var castable=shownAbilities();if(castable.isEmpty()){wrapped(g,tab==Tab.PASSIVES?"This mutation has no separate passive abilities.":browsing.passives().isEmpty()?"This mutation has no assignable abilities.":"Automatic powers are listed in the Passives tab.",x,y+12,RetroMenuLayout.PANEL.width()-16,3,RetroGui.INK);return;}if(castable.size()>RetroMenuLayout.ABILITY_ROWS)centered(g,abilityOffset+1+"-"+Math.min(abilityOffset+RetroMenuLayout.ABILITY_ROWS,castable.size())+" / "+castable.size(),RetroMenuLayout.PANEL.x()+RetroMenuLayout.PANEL.width()/2,y+(tab==Tab.BINDINGS?79:63),RetroGui.MUTED);if(tab==Tab.BINDINGS)text(g,clearing?"Click a key to clear it.":"Mix genes and forms. Pick a power, then a key.",x,y+114,RetroGui.MUTED);else if(inspected!=null){text(g,cut(abilityCost(data,level),RetroMenuLayout.PANEL.width()-16),x,y+80,RetroGui.INK);wrapped(g,Component.translatableWithFallback(abilityKey(inspected)+".description",inspected.description).getString(),x,y+94,RetroMenuLayout.PANEL.width()-16,magneticOption.visible?1:3,RetroGui.MUTED);}}
    /**
     * Claw genes reuse the normal ability layout; the claw lane buttons are added by `refresh`.
     */
    private void drawClaws(GuiGraphics g,MutationData data){drawAbilities(g,data,data.level(browsing));}
    /**
     * Checks run in priority order and the first match wins: disabled phasing, Omega-only lock,
     * level lock, passive, discharge charge, held, sustained, cooldown, bound key, then
     * "Unassigned". Remaining cooldown rounds up to whole seconds: 21 ticks gives (21+19)/20 = 2s.
     * The key search scans all 8 slots of the active loadout.
     */
    private String abilityStatus(MutationData data,Ability ability){if(browsing==Mutation.PHASING&&!PhasingSettings.enabled(ability))return"Disabled";if((WeatherSettings.omegaOnly(ability)||MagneticSettings.omegaOnly(ability))&&data.classification(browsing)!=MutationClassification.OMEGA)return"Omega only";if(data.level(browsing)<ability.unlockLevel())return"Lv. "+ability.unlockLevel();if(ability.passive())return"Passive";if(ability==Ability.SPEED_DISCHARGE)return(int)SpeedPowers.charge(data)+"/100 charge";if(data.holding(ability))return ability==Ability.ENERGY_EXPLOSION?"Charging":"Channeling";if(data.sustained(ability))return"Active";long now=minecraft.level==null?0:minecraft.level.getGameTime();if(data.readyAt(ability)>now)return(data.readyAt(ability)-now+19)/20+"s";for(int slot=0;slot<8;slot++){var b=MutationLoadouts.slot(data,slot);if(b!=null&&b.gene()==browsing&&b.ability()==ability)return MutationClient.SLOTS[slot].getTranslatedKeyMessage().getString();}return"Unassigned";}
    /**
     * The first settings class that handles `inspected` builds the cost text, so branch order
     * matters for abilities more than one could claim. Absorption powers can add a stored-energy
     * cost and a per-second sustain cost read from config. Healing factor resistance is
     * clamp(level - 1, 0, 4) * 5, so level 3 gives 10%. Anything unmatched falls back to the
     * ability's energy and cooldown.
     */
    private String abilityCost(MutationData data,int level){if(browsing==Mutation.PHASING)return PhasingSettings.cost(inspected,level);if(inspected==Ability.SPEED_DISCHARGE)return"100 running charge | Run fast to refill | No timed cooldown";if(ElementalSettings.handles(inspected))return inspected.passive()?"Passive | No energy cost":ElementalSettings.integer(inspected,"energy")+" energy"+(ElementalSettings.value(inspected,"upkeep")>0?" + "+(int)ElementalSettings.value(inspected,"upkeep")+"/sec":"")+" | "+inspected.cooldown(level)+"s cooldown";if(MagneticSettings.configured(inspected))return inspected.passive()?"Passive | No energy cost":inspected==Ability.MAGNETIC_FIELD_TOGGLE?MagneticSettings.fieldUpkeep(level)+" energy/sec | Flight | Regen paused":MagneticSettings.integer(inspected,"energy")+" energy"+(MagneticSources.required(inspected)>0?" + "+MagneticSources.required(inspected)+" metal mass":"")+" | "+inspected.cooldown(level)+"s cooldown";if(WeatherSettings.handles(inspected))return inspected==Ability.WEATHER_WIND_FLIGHT_TOGGLE?CharacterConfig.d("weather.windFlightEnergyPerSecond")+" energy/sec | Double-tap Jump to fly":WeatherSettings.integer(inspected,"energy")+" energy | "+inspected.cooldown(level)+"s cooldown"+(WeatherSettings.omegaOnly(inspected)?" | Omega only":"");if(EnergyPowers.handles(inspected)){if(inspected.passive())return"Passive | No energy cost";String burst=inspected==Ability.ENERGY_EMPOWERMENT?"empower":inspected==Ability.ENERGY_OVERLOAD?"overload":inspected==Ability.ENERGY_REDIRECTION?"redirection":inspected==Ability.OVERLOAD_DISCHARGE?"discharge":inspected==Ability.AMPLIFIED_ENERGY_BLAST?"amplified":"";if(inspected==Ability.ENERGY_RECYCLING)return CharacterConfig.d("absorption.recycleCost")+" stored -> "+CharacterConfig.d("absorption.recycleGain")+" normal | 10s cooldown";String cost=EnergyPowers.cost(inspected)+(inspected==Ability.ENERGY_BEAM||inspected==Ability.ABSORB_ENERGY?" normal/sec":" normal");if(!burst.isEmpty())cost+=" + "+CharacterConfig.d("absorbedAbilityCosts."+burst)+" stored";String sustain=inspected==Ability.ENERGY_EMPOWERMENT?"empower":inspected==Ability.ENERGY_OVERLOAD?"overload":inspected==Ability.ENERGY_BLADE?"blade":inspected==Ability.ENERGY_BARRIER?"barrier":inspected==Ability.ENERGY_FLIGHT?"flight":"";return sustain.isEmpty()?cost+" | "+inspected.cooldown(level)+"s cooldown":cost+" to activate | "+CharacterConfig.d("energySustainCosts."+sustain)+(sustain.equals("empower")||sustain.equals("overload")?" stored/sec":" normal/sec");}if(inspected==Ability.HEALING_FACTOR)return"Passive | Suppression resistance "+Math.max(0,Math.min(4,level-1))*5+"%";if(inspected==Ability.STRENGTH_TRAIT)return"Passive | strongest melee x"+number(data.strengthMultiplier());if(inspected==Ability.TOUGH_TRAIT)return"Passive | Resistance "+data.resistanceLevel();if(inspected==Ability.BULLETPROOF_TRAIT)return"Passive | arrow immunity";if(inspected==Ability.SPEED_TOGGLE)return"x"+number(data.speedMultiplier(browsing))+" speed | Haste "+level+" | 1 energy/sec";if(inspected==Ability.SONIC_FIELD)return"15-block radius | 4 energy/sec";return inspected.energy+(inspected.sustained()||inspected==Ability.GRIP?" energy/sec":" energy")+" | "+inspected.cooldown(level)+"s cooldown";}
    /**
     * Dims the area under the title bar, then draws a fixed-size dialog with two wrapped
     * paragraphs.
     */
    private void drawHelp(GuiGraphics g){int x=RetroMenuLayout.WINDOW.x()+104,y=RetroMenuLayout.WINDOW.y()+63;g.fill(RetroMenuLayout.WINDOW.x()+3,RetroMenuLayout.WINDOW.y()+21,RetroMenuLayout.WINDOW.right()-3,RetroMenuLayout.WINDOW.bottom()-3,0x8024242B);RetroGui.frame(g,RetroGui.BASE,x,y,304,159,15,3);g.fill(x+3,y+3,x+301,y+20,RetroGui.BLUE);text(g,"About X-Gene",x+7,y+7,RetroGui.WHITE);wrapped(g,"Open Loadouts, choose one of three profiles, then browse any owned mutation. Pick an ability or form and click its combat key.",x+12,y+31,280,4,RetroGui.INK);wrapped(g,"Mix powers from different genes in the same loadout. H switches profiles. Passives work automatically; cooldowns stay shared between profiles.",x+12,y+78,280,4,RetroGui.MUTED);}
    /**
     * `right` ends the text at x and `centered` centres it on x; all text is drawn without shadow.
     */
    private void text(GuiGraphics g,String s,int x,int y,int c){g.drawString(font,s,x,y,c,false);} private void right(GuiGraphics g,String s,int x,int y,int c){text(g,s,x-font.width(s),y,c);} private void centered(GuiGraphics g,String s,int x,int y,int c){text(g,s,x-font.width(s)/2,y,c);}
    /**
     * Builds translation keys such as "ability.xgene.<lowercased enum name>", which callers extend
     * with ".name" or ".description" and fall back to the ability's own text.
     */
    static String abilityKey(Ability ability){return"ability.xgene."+ability.name().toLowerCase(Locale.ROOT);}
    /**
     * `cut` leaves room for the "..." suffix within `max`. `wrapped` draws at most `lines` lines,
     * 10 px apart. `number` keeps two decimals then strips trailing zeros and a bare point: 1.50
     * becomes "1.5" and 2.00 becomes "2". `clawLabel` reads bits 1, 2 and 4 as L, M and R, so mask
     * 5 gives "L-R".
     */
    private String cut(String s,int max){return font.width(s)<=max?s:font.plainSubstrByWidth(s,Math.max(0,max-font.width("...")))+"...";} private void wrapped(GuiGraphics g,String s,int x,int y,int w,int lines,int c){List<FormattedCharSequence>split=font.split(Component.literal(s),w);for(int i=0;i<Math.min(split.size(),lines);i++)g.drawString(font,split.get(i),x,y+i*10,c,false);} private static String number(double value){return String.format(Locale.ROOT,"%.2f",value).replaceAll("0+$","").replaceAll("\\.$","");}private static String clawLabel(int mask){return((mask&1)==0?"-":"L")+((mask&2)==0?"-":"M")+((mask&4)==0?"-":"R");}
    /**
     * Refreshing first means a click hits controls whose visibility and active state match the
     * latest data, not the last frame.
     */
    @Override public boolean mouseClicked(double mx,double my,int b){refresh();return super.mouseClicked(view.localX(mx),view.localY(my),b);}
    @Override public boolean mouseReleased(double mx,double my,int b){return super.mouseReleased(view.localX(mx),view.localY(my),b);}
    @Override public void mouseMoved(double mx,double my){super.mouseMoved(view.localX(mx),view.localY(my));}
    /**
     * Drag deltas are divided by the scale as well, so widgets receive movement in layout units.
     */
    @Override public boolean mouseDragged(double mx,double my,int b,double dx,double dy){return super.mouseDragged(view.localX(mx),view.localY(my),b,dx/view.scale(),dy/view.scale());}
    /**
     * The wheel moves one row or ability at a time, unlike the arrow buttons which page. Help
     * swallows scrolling, and the ability list scrolls only off the Overview tab.
     */
    @Override public boolean mouseScrolled(double mx,double my,double scrollX,double scrollY){if(help)return true;double lx=view.localX(mx),ly=view.localY(my);if(RetroMenuLayout.LIST.contains(lx,ly)){scroll(scrollY>0?-1:1);return true;}if(tab!=Tab.OVERVIEW&&RetroMenuLayout.PANEL.contains(lx,ly)){scrollAbilities(scrollY>0?-1:1);return true;}return false;}
    /**
     * Key 256 is the GLFW Escape code; while help is open it closes only the help, and otherwise
     * the default handling runs.
     */
    @Override public boolean keyPressed(int key,int scan,int mods){if(help&&key==256){help=false;return true;}return super.keyPressed(key,scan,mods);}
    /**
     * Returning false keeps the game running behind this screen.
     */
    @Override public boolean isPauseScreen(){return false;}
}
