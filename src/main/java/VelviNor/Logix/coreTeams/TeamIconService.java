package VelviNor.Logix.coreTeams;

// SKELETON: to be written under its own issue
public class TeamIconService {
    public TeamIconService(CoreTeams plugin) {
    }
}
