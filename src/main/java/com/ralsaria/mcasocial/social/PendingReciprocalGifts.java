package com.ralsaria.mcasocial.social;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Ventana de intercambio driven por token. */
final class PendingReciprocalGifts<T> {
    /**
     * At most one offer per player, and 256 offers in total.
     */
    private static final int MAX_PENDING = 256;
    record Offer<T>(UUID token,UUID npc,long created,T gift){}
    private final Map<UUID,Offer<T>> pending=new HashMap<>();

    boolean offer(UUID player,UUID token,UUID npc,long now,T gift){
        // Expired offers are evicted first, so neither the player's own nor others' block a new one.
        pending.values().removeIf(o->!ReciprocalGiftPolicy.validOffer(now,o.created()));
        if(peek(player,now)!=null||pending.size()>=MAX_PENDING) return false;
        pending.put(player,new Offer<>(token,npc,now,gift)); return true;
    }
    /**
     * Expired offers are dropped lazily, on read.
     */
    Offer<T> peek(UUID player,long now){Offer<T>o=pending.get(player); if(o!=null&&!ReciprocalGiftPolicy.validOffer(now,o.created())){pending.remove(player); return null;} return o;}
    Offer<T> get(UUID player,UUID token,long now){Offer<T>o=peek(player,now); return o!=null&&o.token().equals(token)?o:null;}
    /**
     * A wrong token leaves the offer in place.
     */
    Offer<T> consume(UUID player,UUID token,long now){Offer<T>o=get(player,token,now); if(o!=null) pending.remove(player); return o;}
    /**
     * removeNpc drops that NPC's offers for every player.
     */
    void removePlayer(UUID player){pending.remove(player);} void removeNpc(UUID npc){pending.values().removeIf(o->o.npc().equals(npc));}
    /**
     * Drops the player's offer only when that NPC made it.
     */
    void remove(UUID player,UUID npc){Offer<T>o=pending.get(player); if(o!=null&&o.npc().equals(npc)) pending.remove(player);}
    void clear(){pending.clear();} int size(){return pending.size();}
}
