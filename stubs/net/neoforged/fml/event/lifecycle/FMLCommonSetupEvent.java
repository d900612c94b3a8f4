// Stand-in for the loader's FMLCommonSetupEvent: work enqueued by listeners runs after the event is posted.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {

    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Called by the loader once every listener has seen the event. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
