; The ontology of the conversational component: the questions it asks a CC user.
; ?X marks the place of the answer in a question's UmkoL sentence.
CCUser, ccInterestedIn, questionUmkoL, nlRepresentation, Interrogative, feedbackSuggestion, nameString

; Which film do you like most?
QFavoriteFilm, ccFavoriteFilm, Interstellar, Alien, TheMatrix
(ccInterestedIn QFavoriteFilm "(ccFavoriteFilm ?X)")
(questionUmkoL QFavoriteFilm "(ccFavoriteFilm ?X)")
(nlRepresentation QFavoriteFilm Interrogative "Which film do you like most?")
(feedbackSuggestion QFavoriteFilm Interstellar), (feedbackSuggestion QFavoriteFilm Alien), (feedbackSuggestion QFavoriteFilm TheMatrix)
(nameString TheMatrix "The Matrix")

; Who is your favourite actor?
QFavoriteActor, ccFavoriteActor, MichealKeaton, TimRobbins
(ccInterestedIn QFavoriteActor "(ccFavoriteActor ?X)")
(questionUmkoL QFavoriteActor "(ccFavoriteActor ?X)")
(nlRepresentation QFavoriteActor Interrogative "Who is your favourite actor?")
(feedbackSuggestion QFavoriteActor MichealKeaton), (feedbackSuggestion QFavoriteActor TimRobbins)
(nameString MichealKeaton "Micheal Keaton"), (nameString TimRobbins "Tim Robbins")
