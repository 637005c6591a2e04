/*
 * Callbacks a form UI makes into its controller: score checks, submitting comments with scores and
 * index, and leaving the screen.
 */
package com.oblarel.cityhunter.evaluate;

import com.oblarel.net.bean.NetCityHunterCommentHunter;

import java.util.List;

public interface IEvaluateController {
    void checkScore(List<NetCityHunterCommentHunter.Scores> scores);

    void submitEvaluation(String publicComment, String privateComment, List<NetCityHunterCommentHunter.Scores> scores, String index);

    void exit();
}
